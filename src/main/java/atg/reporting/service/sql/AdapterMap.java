/*
 * Looks up the function adapter for a database: keys are database name fragments and values are
 * component paths, and a request resolves the path of a key found inside the requested name.
 */
package atg.reporting.service.sql;

import atg.nucleus.GenericService;

import java.util.Enumeration;
import java.util.Properties;

/**
 * Maps database names to the paths of FunctionAdapter services.
 * A database name matches when it occurs, case-insensitively,
 * in the requested name.
 */
public class AdapterMap
  extends GenericService
{
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/service/sql/AdapterMap.java#2 $$Change: 651448 $";

  Properties mFunctionAdapters;
  public void setFunctionAdapters(Properties pFunctionAdapters) {
    mFunctionAdapters = pFunctionAdapters;
  }
  /**
   * Created lazily, so add, remove and lookup work before any map is configured.
   */
  public Properties getFunctionAdapters() {
    if (mFunctionAdapters==null)
      mFunctionAdapters = new Properties();
    return mFunctionAdapters;
  }
  public void addFunctionAdapter(String pName, String pPath)
  {
    getFunctionAdapters().put(pName,pPath);
  }
  public void removeFunctionAdapter(String pName)
  {
    getFunctionAdapters().remove(pName);
  }
  public FunctionAdapter getFunctionAdapter(String pName)
  {
    Properties functionAdapters = getFunctionAdapters();
    if (null == functionAdapters) {
        return null;
    }
    Enumeration dbNames = functionAdapters.propertyNames();
    if (dbNames == null) {
        return null;
    }
    String adapter = null;
    // Matching ignores case on both sides: a request "DB2-Prod" becomes "db2-prod", which contains
    // the key "DB2" lowercased to "db2".
    pName = pName.toLowerCase();
    while (dbNames.hasMoreElements()) {
        String dbName = (String)dbNames.nextElement();
        String dbNameTmp = dbName.toLowerCase();
        if (pName.indexOf(dbNameTmp) != -1) {
            // Later matches overwrite earlier ones, so when several keys occur in the name the
            // last one in the enumeration wins, and Properties defines no order for that
            // enumeration.
            adapter = getFunctionAdapters().getProperty(dbName);
        }
    }

    if (adapter != null) {
        if (isLoggingDebug()) {
        logDebug("found the adapter " + adapter
            + " for " + pName);
        }
    return (FunctionAdapter)resolveName(adapter);
    } else {
        if (isLoggingDebug())
        logDebug("did not find an adapter for " + pName);
    }
    return null;
  }
}
