// Stand-in for the host's atg.droplet.DropletException: a form or droplet error with an error code.
package atg.droplet;

import javax.servlet.ServletException;

public class DropletException extends ServletException {
  final String mErrorCode;

  public DropletException(String pMessage) { this(pMessage, null, null); }

  public DropletException(String pMessage, String pErrorCode) { this(pMessage, null, pErrorCode); }

  public DropletException(String pMessage, Throwable pRootCause, String pErrorCode) {
    super(pMessage, pRootCause);
    mErrorCode = pErrorCode;
  }

  public String getErrorCode() { return mErrorCode; }
}
