/*
 * Exposes datasets held in a registry as multidimensional spaces through the Domain interface, and
 * adds an admin page for examining them. getSpace finds the dataset through getDataset, builds a
 * Properties bundle from the configured fields through getInfo, and gives both, with this service,
 * to a new DatasetSpace. The admin servlet from createAdminServlet prints the examine form, then
 * the MDQL admin page, then the standard service page. The examine path opens a transaction,
 * builds a space, prints its dimension and variable cubes and its attribute table, and closes the
 * space before the transaction ends.
 */
package atg.reporting.service.md;

import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.md.Cell;
import atg.md.CellMetaData;
import atg.md.Cube;
import atg.md.CubeIterator;
import atg.md.CubeMetaData;
import atg.md.DimensionMetaData;
import atg.md.Domain;
import atg.md.MDException;
import atg.md.MemberIndex;
import atg.md.Space;
import atg.md.SpaceMetaData;
import atg.md.VariableMetaData;
import atg.md.mdql.MdqlAdminServlet;
import atg.naming.NameResolver;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.nucleus.ServiceAdminServlet;
import atg.nucleus.ServiceException;
import atg.reporting.dataset.Dataset;
import atg.reporting.service.sql.AdapterMap;
import atg.service.registry.Registry;
import atg.service.registry.RegistryException;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Properties;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.transaction.TransactionManager;

/**
 * The service class for the atg.reporting.service.md.DatasetDomainService component.
 * It provides multidimensional access to the data in a Dataset. It represents
 * a Dataset as a Space. The Dataset must be present in a Dataset Registry
 * available to the service in order to be used.
 *
 * Its main responsibilities are:
 * 1. Look up datasets in its dataset registry.
 * 2. Generate DatasetSpace instances when asked to do so.
 * 3. Transmit its configuration properties to the DatasetSpace instances it creates.
 */
public class DatasetDomainService
extends GenericService
implements Domain
{
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/service/md/DatasetDomainService.java#2 $$Change: 651448 $";

  Registry mDatasetRegistry;
  public void setDatasetRegistry(Registry pDatasetRegistry) { mDatasetRegistry = pDatasetRegistry; }
  public Registry getDatasetRegistry() { return mDatasetRegistry; }

  TransactionManager mTransactionManager;
  public void setTransactionManager(TransactionManager pTransactionManager) { mTransactionManager = pTransactionManager; }
  public TransactionManager getTransactionManager() { return mTransactionManager; }

  AdapterMap mAdapterMap;
  public void setAdapterMap(AdapterMap pAdapterMap) { mAdapterMap = pAdapterMap;}
  public AdapterMap getAdapterMap() { return mAdapterMap; }

  /** An array describing which GroupByColumnAlias to query for. */
  String[] mSupportedGroupByColumnAlias;
  public void setSupportedGroupByColumnAlias(String[] pSupportedGroupByColumnAlias) { mSupportedGroupByColumnAlias = pSupportedGroupByColumnAlias; }
  public String[] getSupportedGroupByColumnAlias() { return mSupportedGroupByColumnAlias; }

  boolean mCommitOnProject;
  public void setCommitOnProject(boolean pCommitOnProject) { mCommitOnProject = pCommitOnProject; }
  public boolean isCommitOnProject() { return mCommitOnProject; }

  String mDateFormat;
  public void setDateFormat(String pDateFormat) { mDateFormat = pDateFormat; }
  public String getDateFormat() { return mDateFormat; }

  /**
   * Defaults to the datasource connection constant; getInfo passes it on as an Integer under the
   * connectionmethod key.
   */
  int mConnectionMethod = DatasetSpaceConstants.CONNECT_DATASOURCE;
  public void setConnectionMethod(int pConnectionMethod) { mConnectionMethod = pConnectionMethod; }
  public int getConnectionMethod() { return mConnectionMethod; }

  NameResolver mNameResolver;
  public void setNameResolver(NameResolver pNameResolver) { mNameResolver = pNameResolver; }
  public NameResolver getNameResolver() { return mNameResolver; }

  /**
   * May stay null, in which case getInfo leaves the datasourceinfo key out instead of storing a
   * null.
   */
  Properties mDataSourceInfo = null;

  public void setDataSourceInfo(Properties pDataSourceInfo) {
    mDataSourceInfo = pDataSourceInfo;
  }

  public Properties getDataSourceInfo() {
    return mDataSourceInfo;
  }

  /**
   * Loads and returns a Dataset identified by pURL, or an MDException is thrown.
   */
  Dataset getDataset(String pURL, Properties pInfo)
    throws MDException
  {
    Registry registry = getDatasetRegistry();
    Dataset ds = null;

    // Without a registry the lookup fails at once with the same missingRegistry message that
    // doStartService logs.
    if (registry == null) throw new MDException(DatasetDomainResources.format("missingRegistry"));
    try {
      ds = (Dataset)registry.getItem(pURL);
      // A null item for an unknown URL becomes an MDException naming the URL; this throw passes
      // through the catch below, which only wraps RegistryException.
      if (ds == null) throw new MDException(DatasetDomainResources.format("unknownDataSource", pURL));
    } catch (RegistryException re) {
      throw new MDException(re);
    }
    return ds;
  }

  /**
   * Returns a container for connection information configured in Nucleus and
   * set on the DomainService. The information will be use to generate information
   * for a DatasetSpace instance.
   */
  Properties getInfo(String pURL, Properties pInfo)
    throws MDException
  {
    // Each configured value goes in under its own key, and pInfo is applied last, so a caller
    // entry with the same key wins. For example, a pInfo holding commitonproject set to FALSE
    // overrides a configured true. Null fields are skipped because Properties, being a Hashtable,
    // rejects null values.
    Properties info = new Properties();
    // Stored as a Boolean object, not a string, so readers must treat these entries as typed
    // objects and not call getProperty on them.
    info.put("atg.reporting.service.md.commitonproject", isCommitOnProject()?Boolean.TRUE:Boolean.FALSE);
    info.put("atg.reporting.service.md.connectionmethod", new Integer(getConnectionMethod()));
    if (getDataSourceInfo()!=null)
      info.put("atg.reporting.service.md.datasourceinfo", getDataSourceInfo());
    if (getAdapterMap()!=null)
      info.put("atg.reporting.service.md.adaptermap", getAdapterMap());
    if (getSupportedGroupByColumnAlias()!=null)
      info.put("atg.reporting.service.md.supportedgroupbycolumnalias", getSupportedGroupByColumnAlias());
    if (getDateFormat()!=null)
      info.put("atg.reporting.service.md.dateformat", getDateFormat());
    if (getNameResolver()!=null)
      info.put("atg.reporting.service.md.nameresolver", getNameResolver());
    if (pInfo != null)
      info.putAll(pInfo);
    return info;
  }

  /**
   * Returns a new Space instance for the Dataset identified by pURL.
   * Otherwise an MDException is thrown.
   */
  public Space getSpace(String pURL, Properties pInfo)
    throws MDException
  {
    // Arguments are evaluated left to right, so an unknown URL throws from getDataset before the
    // info bundle or any space is built.
    return new DatasetSpace(getDataset(pURL, pInfo), getInfo(pURL, pInfo), this);
  }

  /** Just some logging after the service starts. */
  public void doStartService()
    throws ServiceException
  {
    if (isLoggingInfo()) logInfo(DatasetDomainResources.format("domainServiceStarted"));
    // Only logs the problem; the service still starts, and each later getSpace call fails in
    // getDataset instead.
    if ((mDatasetRegistry == null) && (isLoggingError()))
      logError(DatasetDomainResources.format("missingRegistry"));
  }

  /** Just some logging after the service stops. */
  public void doStopService()
    throws ServiceException
  {
    if (isLoggingInfo()) logInfo(DatasetDomainResources.format("domainServiceStopped"));
  }

  /** Returns the string form of pValue with HTML special characters encoded. */
  private static String escapeHtml(Object pValue)
  {
    // String.valueOf turns a null value into the text null, so null attributes still print a cell.
    String s = String.valueOf(pValue);
    // The input length is only a starting capacity; the buffer grows as entities are added, so
    // "a<b" becomes "a&lt;b".
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  //-------------------------------------
  //
  // Administrative Interface
  //
  //-------------------------------------

  protected Servlet createAdminServlet()
  {
    // The composite prints the dataset examine form first, then the MDQL page, and finally the
    // standard service page.
    return new CompositeAdminServlet(this, getNucleus(),
                  new DatasetDomainAdminServlet(this, getNucleus()),
                  new MdqlAdminServlet(this, getNucleus(), getTransactionManager()));
  }

  public class DatasetDomainAdminServlet
  extends ServiceAdminServlet
  {
    public static final String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/service/md/DatasetDomainService.java#2 $$Change: 651448 $";

    public DatasetDomainAdminServlet(DatasetDomainService pService, Nucleus pNucleus)
    {
      super(pService, pNucleus);
    }

    protected void printAdmin(HttpServletRequest pRequest, HttpServletResponse pResponse,
                              ServletOutputStream pOut)
      throws ServletException, IOException
    {
      pOut.print("<H2>Examine Space</H2>");
      if (mService instanceof Domain) {
        // The form posts back to this component's admin path, sending action=examine and the typed
        // url.
        pOut.print("<STRONG><FORM action=\"" + formatServiceName(pRequest.getPathInfo(), pRequest) + "\" method=\"post\"><input type=\"hidden\" name=\"action\" value=\"examine\">URL<INPUT type=\"text\" name=\"url\"><INPUT type=\"submit\" value=\"examine\"></FORM></STRONG>");
        String action = pRequest.getParameter("action");

        // A first visit carries no action parameter, so only the form is shown.
        if (action == null) return;

        if (action.equals("examine")) {

          String url = pRequest.getParameter("url");
          printSpace(pRequest, pResponse, pOut, url);
        }
      }
    }

    protected void printSpace(HttpServletRequest pRequest, HttpServletResponse pResponse,
                                ServletOutputStream pOut, String pURL)
      throws ServletException, IOException
    {
      if (mService instanceof Domain) {

        // The demarcation is created before the try so that the finally block can always call end
        // on it.
        TransactionDemarcation td = new TransactionDemarcation();

        Domain d = (Domain)mService;
        SpaceMetaData meta = null;
        Space spc = null;

        try {
          // REQUIRED joins a transaction already on the thread or starts a new one, so the whole
          // space read happens inside one transaction.
          td.begin(((DatasetDomainService)mService).getTransactionManager(), TransactionDemarcation.REQUIRED);

          // A null info map means the space gets only the service's configured properties from
          // getInfo.
          spc = d.getSpace(pURL, null);
          meta = spc.getSpaceMetaData();

          pOut.print("<H1>Dimensions</H1>");

          Cube dims = meta.getDimensions();
          printCube(pRequest, pResponse, pOut, dims);

          pOut.print("<H1>Variables</H1>");

          Cube vars = meta.getVariables();
          printCube(pRequest, pResponse, pOut, vars);

          pOut.print("<H1>Attributes</H1>");

          pOut.print("<TABLE border=1>");
          for (Iterator i = meta.getAttributeNames(); i.hasNext(); ) {
            String name = (String)i.next();
            Object value = meta.getAttributeValue(name);
            pOut.print("<TR><TH>" + escapeHtml(name) + "</TH><TD>" + escapeHtml(value) + "</TD></TR>");
          }
          pOut.println("</TABLE>");

        } catch (TransactionDemarcationException tde) {
          // Failures are shown in red on the page and also printed to standard error; output stops
          // at the failing step, but the finally block still runs.
          pOut.print("<STRONG><FONT color=\"#ff0000\">" + escapeHtml(tde) + "</FONT></STRONG>");
          tde.printStackTrace();
        } catch (MDException mde) {
          pOut.print("<STRONG><FONT color=\"#ff0000\">" + escapeHtml(mde) + "</FONT></STRONG>");
          mde.printStackTrace();
        } finally {
          try {
            // The space is closed before the transaction ends, and the nested finally makes td.end
            // run even if close throws.
            if (spc != null) spc.close();
          } catch (MDException mde) {
            pOut.print("<STRONG><FONT color=\"#ff0000\">" + escapeHtml(mde) + "</FONT></STRONG>");
            mde.printStackTrace();
          } finally {
            try {
              td.end();
            } catch (TransactionDemarcationException tde) {
              pOut.print("<STRONG><FONT color=\"#ff0000\">" + escapeHtml(tde) + "</FONT></STRONG>");
              tde.printStackTrace();
            }
          }
        }
      }
    }

    /**
     * Writes one header cell per dimension and then one per variable, then one row per iterator
     * step holding the member labels followed by the cell values.
     */
    protected void printCube(HttpServletRequest pRequest, HttpServletResponse pResponse,
                             ServletOutputStream pOut, Cube pCube)
      throws ServletException, IOException
    {
      try {
        CubeMetaData cubemeta = pCube.getCubeMetaData();
        DimensionMetaData dmeta;
        VariableMetaData vmeta;
        int i = 0;

        pOut.print("<TABLE border=1>");
        //Print  Header Information
        pOut.print("<CAPTION><EM>" + escapeHtml(pCube.getName()) + "</EM></CAPTION>");
        // Dimension headers come first so that their order matches the member cells that start
        // each body row.
        for (i = 0; i < cubemeta.getNumDimensions(); i++) {
          dmeta = cubemeta.getDimensionMetaData(i);
          pOut.print("<TH>" + escapeHtml(dmeta.getDimensionName()) + "</TH>");
        }
        CellMetaData cellmeta = cubemeta.getCellMetaData();
        for (i = 0; i < cellmeta.getNumVariables(); i++) {
          vmeta = cellmeta.getVariableMetaData(i);
          pOut.print("<TH>" + escapeHtml(vmeta.getVariableName()) + "</TH>");
        }

        //Print Body
        CubeIterator it = new CubeIterator(pCube);
        while (it.hasNext()) {
          // Each index in this array is resolved against the dimension at the same position; a
          // cube over region and month gives two leading cells per row.
          MemberIndex[] mbrIndx = it.nextMembersIndex();
          Cell cell = it.nextCell();

          pOut.print("<TR>");
          for (i = 0; i < mbrIndx.length; i++) {
            pOut.print("<TH>" + escapeHtml(pCube.getDimension(i).getMember(mbrIndx[i])) + "</TH>");
          }
          // The loop bound comes from the cell metadata, the same count used for the variable
          // headers, so the value cells line up under them.
          for (i = 0; i < cellmeta.getNumVariables(); i++) {
            pOut.print("<TD>" + escapeHtml(cell.getVariable(i)) + "</TD>");
          }
          pOut.print("</TR>");
        }
        pOut.println("</TABLE>");
      } catch (MDException mde) {
        // The message is appended after whatever part of the table was already written, and,
        // unlike printSpace, no stack trace is printed.
        pOut.print("<STRONG><FONT color=\"#ff0000\">" + escapeHtml(mde) + "</FONT></STRONG>");
      }

    }
  }

  /**
   * Renders two wrapped admin servlets one after the other inside this component's own admin page.
   */
  public class CompositeAdminServlet
  extends ServiceAdminServlet
  {
    public static final String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/service/md/DatasetDomainService.java#2 $$Change: 651448 $";

    /**
     * Set once by the constructor; printAdmin calls the first, then the second.
     */
    ServiceAdminServlet mServlet1 = null;
    ServiceAdminServlet mServlet2 = null;

    public CompositeAdminServlet(DatasetDomainService pService, Nucleus pNucleus,
                                 ServiceAdminServlet pServlet1,
                                 ServiceAdminServlet pServlet2)
    {
      super(pService, pNucleus);
      mServlet1 = pServlet1;
      mServlet2 = pServlet2;
    }

    protected void printAdmin(HttpServletRequest pRequest, HttpServletResponse pResponse,
                              ServletOutputStream pOut)
      throws ServletException, IOException
    {
      try {

        Class[] argsTypes = new Class[] { HttpServletRequest.class,
                                          HttpServletResponse.class,
                                          ServletOutputStream.class };

        // printAdmin is protected, so it is reached through reflection with setAccessible;
        // Method.invoke still dispatches to each servlet's own override.
        Method method = ServiceAdminServlet.class.getDeclaredMethod("printAdmin", argsTypes);
        method.setAccessible(true);

        Object[] args = new Object[] { pRequest, pResponse, pOut };

        // If this or the next call throws, the catch logs the error through the service, and any
        // servlet not yet called is skipped.
        method.invoke(mServlet1, args);
        method.invoke(mServlet2, args);
      } catch (Exception e) {
        ((DatasetDomainService)mService).logError(e);
      }

      // The standard service page is printed after the wrapped servlets, even when one of them
      // failed.
      super.printAdmin(pRequest, pResponse, pOut);
    }
  }
}
