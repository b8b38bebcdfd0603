// Stand-in for the host's atg.userprofiling.email.ParameterProcessor: supplies one named template parameter
// per recipient of a templated e-mail.
package atg.userprofiling.email;

import atg.repository.RepositoryItem;

public interface ParameterProcessor {
  String getParameterName();

  Object getParameterValue(RepositoryItem pRecipient);

  Object getParameterValue(String pRecipientAddress);
}
