/* Stand-in for the host's standard access rights. */
package atg.security;

public class StandardAccessRights {
  public static final AccessRight READ = new AccessRight("read");
  public static final AccessRight WRITE = new AccessRight("write");
  public static final AccessRight EXECUTE = new AccessRight("execute");
  public static final AccessRight DESTROY = new AccessRight("destroy");
  public static final AccessRight RENAME = new AccessRight("rename");
  public static final AccessRight READ_ACL = new AccessRight("read_acl");
  public static final AccessRight READ_OWNER = new AccessRight("read_owner");
}
