package atg.ui.workflow.expression;

import atg.ui.expreditor.ChoiceExpression;
import atg.ui.expreditor.Expression;
import atg.ui.expreditor.ExpressionChangeEvent;
import atg.ui.expreditor.ExpressionContext;
import atg.ui.expreditor.InvalidTokenExpression;
import atg.ui.expreditor.TokenConstruct;
import atg.ui.expreditor.TokenExpression;
import atg.ui.expreditor.targeting.TargetingExpressionContext;
import atg.ui.workflow.common.WorkflowResources;
import atg.vfs.VirtualFileSystemDescriptor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Comparator;

/**
 * ChoiceExpression which retrieves the list of the file types supported
 * by the currently selected VFS.
 *
 *
 */

public class VFSFileTypeChoiceExpression extends ChoiceExpression implements PropertyChangeListener{

  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/workflow/expression/VFSFileTypeChoiceExpression.java#2 $ $Change: 651448 $";

  // shared invalid token, displayed when no file types are found
  private static TokenConstruct INVALID_TOKEN = new TokenConstruct();

  // initialize the invalid token
  static {
    INVALID_TOKEN.setDescription(WorkflowResources.getString("noMatchingFileType"));
    INVALID_TOKEN.setExpressionClass(InvalidTokenExpression.class);
  }

  /**
   * This holds the last non-null path used to load file types, so repeated notifications for the
   * same path can be skipped.
   */
  private String mVFSPath = null;

  /**
   * Called when the context is initialized for this expression.  This
   * method first adds this class to the context as a property change
   * listener.  When the assetVFSPath property is changed, the list of
   * file types is repopulated
   */
  public void setContext (ExpressionContext pCtx) {
    super.setContext(pCtx);

    // add this class as a property change listener to the context
    TargetingExpressionContext ctx = (TargetingExpressionContext) pCtx;
    // From here on every context property change reaches propertyChange, not just VFS changes.
    ctx.addPropertyChangeListener(this);
  }


  /**
   * Called when the expression is initialized.  This method
   * populate this Choice with the list of file types as retrieved
   * from the workflow context info object.
   */
  public void initialize () {
    super.initialize();
    // populate the choice with the list of file types
    refreshFileTypes();
  }

  /**
   * Retrives the list of file types from the process expression context.
   * Then sorts them and populates them into the choice.
   */
  
  private void refreshFileTypes() {
	  WorkflowExpressionContext ctx = (WorkflowExpressionContext) getContext();
	    // A null path leaves the current choices and mVFSPath as they are.
	    String vfsPath =  ctx.getAssetVFSPath();
	    // nothing to do until a VFS has been selected
	    if(vfsPath!=null) {
	    	mVFSPath = vfsPath;

	    // retrieve the list of file types
	    String[] fileTypes = null;

	    // Any failure, including a remote call error or a failed cast, leaves fileTypes null, so
	    // the invalid token is shown.
	    try {
	      // build the arrays of arguments and parameter types
	      Object[]  args = new Object[0];
	      Class[]   paramTypes = new Class[0];
	 
	      // retrieve the VFS descriptor
	      Object val = 
	    	  ctx.getProjectModel().getComponentClient().invokeComponentMethod(mVFSPath,
	                                                      			       "getDescriptor",
	                                                    			       paramTypes, 
	                                                                   		args, 
	                                                                   		false);

	      // extract the list of file types from the VFS descriptor
	      VirtualFileSystemDescriptor vfsd = (VirtualFileSystemDescriptor) val;
	      fileTypes = vfsd.getAllFileTypes();
	    }
	    catch (Exception pEx) {}
	    
	    // create tokens for each of the file types if found
	    if (fileTypes == null || fileTypes.length == 0) {
	      // no file types found, so create an invalid token
	      setElements(new Expression[] { INVALID_TOKEN.createExpression(getContext()) });
	    }
	    else {
	      // sort the file types alphabetically
	      Arrays.sort(fileTypes, new Comparator() {
				public static final String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/workflow/expression/VFSFileTypeChoiceExpression.java#2 $$Change: 651448 $";

	          public int compare (Object pObj1, Object pObj2) {
	            String f1 = (String) pObj1;
	            String f2 = (String) pObj2;
	            // The sort ignores case, so "XML" and "xml" sort together.
	            return f1.compareToIgnoreCase(f2);
	          }
	        });
	        
	      // create a token for each file type
	      Expression[] tokens = new TokenExpression[fileTypes.length];

	      // j always equals i here; each element must be a TokenExpression, since storing anything
	      // else into this TokenExpression[] throws ArrayStoreException.
	      for (int i = 0, j = 0; i < fileTypes.length; i++) {

	        TokenConstruct token = new TokenConstruct(fileTypes[i]);
	        token.setDescription(fileTypes[i]);
	        tokens[j++] = token.createExpression(getContext());
	      } // end of loop

	      // set the tokens into this choice expression
	      setElements(tokens);
	      // Listeners are notified only when real file types were loaded.
	      fireExpressionChanged(new ExpressionChangeEvent(this, this, 1));
	    }
	    }
  }
  
  /**
   * Handles the change of the VFS selection.  This expression must be
   * updated to show the file types supported by the selected VFS
   */
  public void propertyChange(PropertyChangeEvent evt) {
    WorkflowExpressionContext ctx = (WorkflowExpressionContext) getContext();

    // get the currently selected VFS associated with the workflow context
    String vfsPath =  ctx.getAssetVFSPath();
    
    // A null property name is taken to mean anything may have changed, so the list is always
    // reloaded.
    String changedProp = evt.getPropertyName();

    if(changedProp == null)
    	refreshFileTypes();
    else if(changedProp.equals("assetVFSPath")) {
    	// The event carries null old and new values, so the path is read from the context and
    	// compared with the last loaded one.
    	if(vfsPath!=null && !vfsPath.equals(mVFSPath))
    		refreshFileTypes();
    }

  }
}
