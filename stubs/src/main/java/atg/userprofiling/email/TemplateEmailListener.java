// Stand-in for the host's atg.userprofiling.email.TemplateEmailListener: told of each recipient's outcome.
package atg.userprofiling.email;

public interface TemplateEmailListener {
  void emailNotification(TemplateEmailEvent pEvent);
}
