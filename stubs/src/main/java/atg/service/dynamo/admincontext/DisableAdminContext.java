// Stand-in for the host's interface of components that may turn the admin context off.
package atg.service.dynamo.admincontext;

public interface DisableAdminContext {
  boolean isDisabled(AdminContextProvider pProvider);
}
