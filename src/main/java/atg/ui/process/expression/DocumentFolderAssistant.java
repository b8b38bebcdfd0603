package atg.ui.process.expression;

import atg.ui.common.DevApp;
import atg.ui.document.DocumentFolderPicker;
import atg.ui.document.model.DocumentTreeObject;
import atg.ui.expreditor.ButtonAssistant;
import atg.ui.expreditor.MutableTerminalExpression;

/**
 * This class is an Expression Editor Assistant that pops up a dialog that
 * allows the user to navigate through the DCS file system and select a
 * folder.
 *
 */
public class DocumentFolderAssistant extends ButtonAssistant
{
	/**
	 * Class version string
	 */
	public static String CLASS_VERSION =
		"$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/expression/DocumentFolderAssistant.java#2 $$Change: 651448 $";

	//-------------------------------------
	/**
	 * If the editor button is clicked, the editor is brought up and initialized to the
	 * current path.
	 * @param pExpression The Expression being edited
	 */
	public void editExpression(MutableTerminalExpression pExpression)
	{
		Object valueObj = pExpression.getValue();
		String value = (valueObj != null) ? valueObj.toString():null;
		String app = null, path = value;

		if (value != null)
		{
			// A value of the form "app:path" is split into the web app name
			// and the path.
			int index = value.indexOf(":");

			// The split uses the first colon, so "app:/x:y" yields the app "app" and the path
			// "/x:y". A value without a colon is only a path.
			if (index >=0)
			{
				app = value.substring(0, index);
				path = value.substring(index + ":".length());
			}
		}

		// Start up the folder picker dialog.
		DocumentTreeObject dto =
			DocumentFolderPicker.getDocument(DevApp.getMainFrame(), app, path);

		// If no folder is returned, the expression value is left unchanged.
		if (dto != null)
		{
			app = dto.getDocumentRootInfo().getWebAppName();
			path = dto.getPathname();

			// A folder without a web app name is stored as a bare path, which the split above
			// reads back with no app.
			if (app == null)
			{
				pExpression.setValue(path);
			}
			else
			{
				pExpression.setValue(app + ":" + path);
			}
		}
	}
}
