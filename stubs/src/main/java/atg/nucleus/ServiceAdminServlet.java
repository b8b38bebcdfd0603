// Stand-in for the host's atg.nucleus.ServiceAdminServlet: the admin page of a component, served by the
// container at /nucleus/<component path>. Prints a heading, printServiceInfo, then printAdmin.
package atg.nucleus;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServiceAdminServlet extends HttpServlet {
  protected Object mService;
  protected Nucleus mNucleus;

  public ServiceAdminServlet(Object pService, Nucleus pNucleus) {
    mService = pService;
    mNucleus = pNucleus;
  }

  protected void service(HttpServletRequest pRequest, HttpServletResponse pResponse)
    throws ServletException, IOException
  {
    pResponse.setContentType("text/html");
    ServletOutputStream out = pResponse.getOutputStream();
    out.print("<html><head><title>" + escape(String.valueOf(mService)) + "</title></head><body>");
    out.print("<h1>Service " + escape(String.valueOf(mService)) + "</h1>");
    printServiceInfo(pRequest, pResponse, out);
    printAdmin(pRequest, pResponse, out);
    out.print("</body></html>");
  }

  /** Class of the service and its readable properties (arrays, collections and enumerations by element). */
  protected void printServiceInfo(HttpServletRequest pRequest, HttpServletResponse pResponse,
                                  ServletOutputStream pOut) throws ServletException, IOException
  {
    pOut.print("<p>Class " + escape(mService.getClass().getName()) + "</p><table border=1>");
    try {
      BeanInfo info = Introspector.getBeanInfo(mService.getClass());
      for (PropertyDescriptor pd : info.getPropertyDescriptors()) {
        if (pd.getReadMethod() == null || pd.getReadMethod().getParameterCount() != 0) continue;
        Object value;
        try { value = pd.getReadMethod().invoke(mService); }
        catch (Exception e) { value = e.getCause() != null ? e.getCause() : e; }
        if (value instanceof java.util.Enumeration) value = java.util.Collections.list((java.util.Enumeration) value);
        if (value instanceof java.util.Collection) value = ((java.util.Collection) value).toArray();
        String text = value instanceof Object[] ? java.util.Arrays.deepToString((Object[]) value) : String.valueOf(value);
        pOut.print("<tr><td>" + escape(pd.getName()) + "</td><td>" + escape(text) + "</td></tr>");
      }
    }
    catch (Exception e) {
      pOut.print("<tr><td colspan=2>" + escape(e.toString()) + "</td></tr>");
    }
    pOut.print("</table>");
  }

  /** Component-specific part of the page; subclasses override. */
  protected void printAdmin(HttpServletRequest pRequest, HttpServletResponse pResponse,
                            ServletOutputStream pOut) throws ServletException, IOException {}

  /** The URL of a page of this admin servlet: the path info joined to the servlet's own path. */
  protected String formatServiceName(String pPathInfo, HttpServletRequest pRequest) {
    String base = pRequest.getContextPath() + pRequest.getServletPath();
    return pPathInfo == null ? base : base + pPathInfo;
  }

  static String escape(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
}
