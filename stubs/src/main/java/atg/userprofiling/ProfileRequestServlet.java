// Stand-in for the host's atg.userprofiling.ProfileRequestServlet: request-pipeline settings of profiles.
package atg.userprofiling;

import atg.nucleus.GenericService;

public class ProfileRequestServlet extends GenericService {
  boolean mPersistentAnonymousProfiles;

  /** Whether anonymous (guest) profiles are stored in the repository rather than kept transient. */
  public boolean isPersistentAnonymousProfiles() { return mPersistentAnonymousProfiles; }
  public void setPersistentAnonymousProfiles(boolean p) { mPersistentAnonymousProfiles = p; }
}
