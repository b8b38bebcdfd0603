// Stand-in for the host's atg.droplet.GenericFormHandler: a component behind a page form; collects form
// exceptions and redirects to a success or failure URL.
package atg.droplet;

import atg.nucleus.GenericService;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import java.io.IOException;
import java.util.Vector;
import javax.servlet.ServletException;

public class GenericFormHandler extends GenericService {
  Vector mFormExceptions = new Vector();

  public void addFormException(DropletException pException) { mFormExceptions.addElement(pException); }

  public Vector getFormExceptions() { return mFormExceptions; }

  public boolean getFormError() { return !mFormExceptions.isEmpty(); }

  public void resetFormExceptions() { mFormExceptions.removeAllElements(); }

  /**
   * Redirects to pFailureURL if there are form errors, else to pSuccessURL; a null URL means no redirect.
   * Returns false if it redirected (the page should stop), true otherwise.
   */
  public boolean checkFormRedirect(String pSuccessURL, String pFailureURL, DynamoHttpServletRequest pRequest,
                                   DynamoHttpServletResponse pResponse) throws ServletException, IOException
  {
    String url = getFormError() ? pFailureURL : pSuccessURL;
    if (url == null) return true;
    pResponse.sendLocalRedirect(url, pRequest);
    return false;
  }
}
