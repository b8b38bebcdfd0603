package atg.ui.process.expression;

import atg.ui.common.DevApp;
import atg.ui.document.DocumentPicker;
import atg.ui.document.UnnamedAppRootFilter;
import atg.ui.document.model.DocumentTreeObject;
import atg.ui.expreditor.ButtonAssistant;
import atg.ui.expreditor.MutableTerminalExpression;

/**
 * This class is an Expression Editor Assistant that pops up a dialog that
 * allows the user to navigate through the DCS file system and select a
 * document.
 *
 */
public class DocumentAssistant extends ButtonAssistant {
	/**
	 * Class version string
	 */
	public static String CLASS_VERSION =
		"$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/expression/DocumentAssistant.java#2 $$Change: 651448 $";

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

			// Only the first colon splits, so "app:/a:b" gives the app "app" and the path "/a:b".
			// A value with no colon is a path with no app.
			if (index >=0)
			{
				app = value.substring(0, index);
				path = value.substring(index + ":".length());
			}
		}

		// Start up the document picker dialog.
		DocumentTreeObject dto =
			DocumentPicker.getDocument(DevApp.getMainFrame(), app, path,
										new UnnamedAppRootFilter());

		// When the picker returns no document, the expression keeps its old value.
		if (dto != null)
		{
			app = dto.getDocumentRootInfo().getWebAppName();
			path = dto.getPathname();

			// With no web app name, only the path is stored, and the split above reads it back the
			// same way with no app.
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
