// Stand-in for the host's atg.servlet.DynamoServlet: a component (droplet) that renders part of a page from a
// DynamoHttpServletRequest/Response.
package atg.servlet;

import atg.nucleus.GenericService;

import java.io.IOException;
import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DynamoServlet extends GenericService implements Servlet {
  ServletConfig mServletConfig;

  public void service(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {}

  public void service(ServletRequest pRequest, ServletResponse pResponse) throws ServletException, IOException {
    DynamoHttpServletRequest req = pRequest instanceof DynamoHttpServletRequest ? (DynamoHttpServletRequest) pRequest
      : new DynamoHttpServletRequest((HttpServletRequest) pRequest);
    DynamoHttpServletResponse res = pResponse instanceof DynamoHttpServletResponse ? (DynamoHttpServletResponse) pResponse
      : new DynamoHttpServletResponse((HttpServletResponse) pResponse);
    service(req, res);
  }

  public void init(ServletConfig pConfig) { mServletConfig = pConfig; }

  public ServletConfig getServletConfig() { return mServletConfig; }

  public String getServletInfo() { return getAbsoluteName(); }

  public void destroy() {}
}
