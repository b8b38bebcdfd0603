// Stand-in for the host's provider of the admin context.
package atg.service.dynamo.admincontext;

public interface AdminContextProvider {
  String getId();
}
