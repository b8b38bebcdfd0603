// Stand-in for the client host's ModuleTools: a module's entry, which registers its tools and tasks.
package atg.ui.common.model;

public interface ModuleTools {
  void initializeProjectModel(ProjectModel pModel) throws java.rmi.RemoteException, DevSecurityException;
  void initializeTaskManager(atg.ui.hub.task.TaskManager pTaskManager);
}
