// Stand-in for the host's MDQL admin page of a domain service. The host's query language is not
// part of this tree, so this page section only says so.
package atg.md.mdql;

import atg.nucleus.Nucleus;
import atg.nucleus.ServiceAdminServlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.transaction.TransactionManager;

public class MdqlAdminServlet extends ServiceAdminServlet {
  public MdqlAdminServlet(Object pService, Nucleus pNucleus, TransactionManager pTransactionManager) {
    super(pService, pNucleus);
  }

  protected void printAdmin(HttpServletRequest pRequest, HttpServletResponse pResponse,
                            ServletOutputStream pOut) throws ServletException, IOException {
    pOut.println("<p>MDQL queries are not available in this server.</p>");
  }
}
