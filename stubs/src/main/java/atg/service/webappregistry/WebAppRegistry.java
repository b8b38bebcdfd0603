// Stand-in for the host's registry of web applications.
package atg.service.webappregistry;

public interface WebAppRegistry {
  String getName();
  WebApp getWebAppByName(String pName);
}
