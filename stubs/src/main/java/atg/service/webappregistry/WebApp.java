// Stand-in for the host's registered web application.
package atg.service.webappregistry;

public interface WebApp {
  String getProperty(String pName);
}
