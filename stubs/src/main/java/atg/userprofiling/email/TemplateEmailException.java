// Stand-in for the host's atg.userprofiling.email.TemplateEmailException: a templated mailing failed.
package atg.userprofiling.email;

public class TemplateEmailException extends Exception {
  public TemplateEmailException(String pMessage) { super(pMessage); }

  public TemplateEmailException(String pMessage, Throwable pRootCause) { super(pMessage, pRootCause); }

  public Throwable getRootCause() { return getCause(); }
}
