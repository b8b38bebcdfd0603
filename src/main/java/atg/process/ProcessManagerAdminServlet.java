package atg.process;

import atg.core.net.URLUtils;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.nucleus.ServiceAdminServlet;
import atg.process.statemachine.StateMachine;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemImpl;
import atg.service.ServerName;
import atg.service.dynamo.LangLicense;

import java.io.IOException;
import java.util.Comparator;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.transaction.TransactionManager;

/**
 *
 * This class is an administrator servlet for the ProcessManagerService component.
 * The servlet provides information on the processes and process segments
 * administered by the ProcessManagerService.
 *
 * This servlet provides access to process definitions and state machine
 * definitions.  It also provides the ability to inspect associated repository
 * items for process instance migration, transition and deletion, and to
 * switch debug logging on or off for processes and folders of processes.
 *
 *
 * @see ServiceAdminServlet
 */

public class ProcessManagerAdminServlet extends ServiceAdminServlet
{

    //-----------------------------------
    // member variables
    //-----------------------------------

    /**
     * The class version string.
     */
    public static String CLASS_VERSION =
        "$Id: //product/DSS/version/10.0.3/Java/atg/process/ProcessManagerAdminServlet.java#2 $$Change: 651448 $";

    /**
     * Name of the resource bundle we work with
     */
    static final String MY_RESOURCE_NAME = "atg.process.ProcessAdminResources";

    /**
     * The resource bundle we work with
     */
    private static ResourceBundle sResourceBundle = ResourceBundle.getBundle(MY_RESOURCE_NAME,
                                                                             LangLicense.getLicensedDefault());

    /**
     * The servlet action request parameter identifying what kind of action to
     * perform.
     */
    static final String ACTION_PARAM = "action";

    /**
     * The list definition action request parameter.
     */
    static final String SEE_DEFINITION_ACTION = "seedefinition";

    /**
     * The list process repository items action request parameter.
     */
    static final String SEE_INSTANCES_ACTION = "seeinstances";

    /**
     * The enable debug logging action request parameter.
     */
    static final String ENABLE_DEBUG_ACTION = "enabledebug";

    /**
     * The disable debug logging action request parameter.
     */
    static final String DISABLE_DEBUG_ACTION = "disabledebug";

    /**
     * The process name request identifying the name of the process to be
     * inspected.
     */
    static final String PROCESS_PARAM = "process";

    /**
     * The "error" status string for display to the user.
     */
    static final String ERROR_STATUS_STRING = "error";

    /**
     * A comparator that sorts a folder and the processes it contains
     * before the contents of its sub-folders.
     */
    static final Comparator sProcessNameComparator =
        new Comparator () {
            public static final String CLASS_VERSION =
                "$Id: //product/DSS/version/10.0.3/Java/atg/process/ProcessManagerAdminServlet.java#2 $$Change: 651448 $";

            // Folder names end in "/", and a name's folder is everything up to and including its
            // last slash. Within one folder, plain string order puts the folder itself first,
            // because it is a prefix of its members: "a/" < "a/p" < "a/q". An entry whose folder
            // is an ancestor of the other's folder sorts first, so "a/p" comes before "a/b/" and
            // "a/b/x". All other pairs fall back to plain string order. Both arguments must be
            // non-null Strings.
            public int compare (Object pObject1, Object pObject2) {
                String processName1 = (String)pObject1;
                String processName2 = (String)pObject2;
                String folderName1 = getFolderName (processName1);
                String folderName2 = getFolderName (processName2);
                if (folderName1.equals (folderName2))
                    return processName1.compareTo (processName2);
                if (folderName2.startsWith (folderName1))
                    return -1;
                if (folderName1.startsWith (folderName2))
                    return 1;
                return processName1.compareTo (processName2);
            }
        };

    /**
     * The name of the resource bundle (same as MY_RESOURCE_NAME unless
     * tweaked by a subclass, in which case it should be the same as the 
     * resource bundle associated with that class)
     */
    String mResourceName = MY_RESOURCE_NAME;

    /**
     * The resource bundle we are working with (same as sResourceBundle unless
     * tweaked by a subclass)
     */
    ResourceBundle mResourceBundle = sResourceBundle;

    /**
     * The atg.process.ProcessManagerService this servlet administers.
     */
    ProcessManagerService mProcessManager;

    /**
     * The transaction manager obtained from the process manager.
     */
    TransactionManager mTransactionManager;


    //-----------------------------------
    // member functions
    //-----------------------------------

    /**
     * Constructor.
     * @param pProcessManager The atg.process.ProcessManagerService this servlet administers.
     */
    public ProcessManagerAdminServlet (ProcessManagerService pProcessManager)
    {
        // pProcessManager must not be null, because it is dereferenced before anything is stored.
        super (pProcessManager, pProcessManager.getNucleus ());
        mProcessManager = pProcessManager;
        // This may be null, and printAdmin then skips the transaction.
        mTransactionManager = pProcessManager.getTransactionManager ();
    }

    /**
     * Returns the name of the resource bundle to use for localization,
     * in case of a subclass that tweaked the resource bundle name; otherwise
     * still return our own bundle's name.
     * @return the resource bundle name used by the subclass or us
     */ 
    public String getResourceName () {
        return mResourceName;
    }
    /**
     * Sets the resource bundle name to use for localization, allowing a
     * subclass (or the super, actually) to define its own messages.
     * @param pResourceName the name of the resource bundle
     */
    public void setResourceName (String pResourceName) {
        mResourceName = pResourceName;
        // The bundle is reloaded right away for the licensed default locale.
        // ResourceBundle.getBundle throws MissingResourceException if no bundle has that name.
        mResourceBundle =
          ResourceBundle.getBundle
          (pResourceName, LangLicense.getLicensedDefault ());
    }

    /**
     * Overrides ServiceAdminServlet.printServiceInfo.  Called to print any 
     * service specific information.
     */
    protected void printServiceInfo (HttpServletRequest pRequest, HttpServletResponse pResponse,
				     ServletOutputStream pOut )
    throws ServletException, IOException
    {
        super.printServiceInfo (pRequest, pResponse, pOut);
        boolean globalServer = mProcessManager.isGlobalServer ();
        boolean processEditorServer = mProcessManager.isProcessEditorServer ();
        pOut.println(" - ");
        // The process editor server text takes precedence over the global server text, and the
        // individual server text is used only when neither flag is set.
        pOut.print(mResourceBundle.getString(processEditorServer ?
					     "processManagerAdminServletProcessEditorServer" :
					     globalServer ? 
					     "processManagerAdminServletGlobalServer" :
					     "processManagerAdminServletIndividualServer"));
        ServerName serverName = mProcessManager.getServerName ();
        // The server name is appended only when one is configured.
        if (serverName != null)
            pOut.print(" " + serverName.serverName ());
    }

    /**
     * Overrides ServiceAdminServlet.printAdmin.  Used to print out the admin
     * page servlet.
     */
    protected void printAdmin( HttpServletRequest pRequest, HttpServletResponse pResponse, ServletOutputStream pOut )
    throws ServletException, IOException
    {
        pOut.println("<h1>");
	pOut.print(mResourceBundle.getString("processManagerAdminServletTitle"));
	pOut.print("</h1>");

        TransactionDemarcation transactionDemarcation = null; 
	boolean got_processReadLock = false;
	try {
	  // first off we begin a transaction:
          if (mTransactionManager != null) {
            // With no transaction manager, the page is built without a transaction, but the read
            // lock is still taken.
            transactionDemarcation = new TransactionDemarcation ();
            transactionDemarcation.begin (mTransactionManager, TransactionDemarcation.REQUIRED);
          }
          // now, lock the process definitions by acquiring
          // the processes read lock
          got_processReadLock = mProcessManager.acquireProcessesReadLock ();

          // Enable and disable are applied before the table is printed, so the debug column
          // already shows the new setting. The definition and instance views are printed below the
          // table.
          String action = pRequest.getParameter( ACTION_PARAM );
          if (action != null) {
            if (action.equals (ENABLE_DEBUG_ACTION)) {
              String processName = pRequest.getParameter( PROCESS_PARAM );
	      enableLoggingDebug (processName);
            }
            else if (action.equals (DISABLE_DEBUG_ACTION)) {
              String processName = pRequest.getParameter( PROCESS_PARAM );
	      disableLoggingDebug (processName);
            }
          }
          printProcessTable (pRequest, pResponse, pOut);
          if (action != null) {
            if (action.equals (SEE_INSTANCES_ACTION))
              {
                String processName = pRequest.getParameter( PROCESS_PARAM );
                printProcessRepositoryItems (pRequest, pResponse, pOut, processName);
              }
            else if (action.equals (SEE_DEFINITION_ACTION))
              {
                String processName = pRequest.getParameter( PROCESS_PARAM );
                printProcessDefinition (pRequest, pResponse, pOut, processName);
              }
          }
        }
        catch (TransactionDemarcationException tde) {
          // If the transaction cannot begin, the error is logged and the page shows only its
          // title. The finally block still runs.
          if (mProcessManager.isLoggingError ())
            mProcessManager.logError (tde);
        }
        catch (ProcessException pe) {
            // The lock is released and the transaction ended in the finally block before this
            // exception leaves the method.
            throw new ServletException (pe);
        }
	finally {
	  // finally, we must release the process readlock that
	  // we have acquired - but only if we did indeed acquire it:
	  if (got_processReadLock)
	    mProcessManager.releaseProcessesReadLock ();
	  // and we must also end the current transaction:
	  try {
	    // A failure to end the transaction is ignored, so it cannot replace an exception already
	    // on its way out of the try block.
	    if (transactionDemarcation != null)
	      transactionDemarcation.end ();
	  }
	  catch (TransactionDemarcationException ex) {
	  }
	}
    }


    //-----------------------------------
    // helper methods for print
    //-----------------------------------

    /**
     * Prints the process table
     */
    void printProcessTable (HttpServletRequest pRequest, HttpServletResponse pResponse, ServletOutputStream pOut) 
        throws ServletException, IOException
    {
        String[] processNames = mProcessManager.getAllProcessNames ();

        // A null list prints a message and no table. An empty array still prints the table header
        // and footnotes.
        if (processNames == null)
        {
            pOut.println( mResourceBundle.getString( "processManagerAdminServletNoProcessesRegistered" ) );
            return;
        }

        String[] processAndFolderNames = getAllProcessAndFolderNames (processNames);
        ProcessNames debugProcessNames = mProcessManager.getDebugProcessNamesObject ();

        pOut.println ("<p><table border>");
        pOut.print ("<tr><td align=center><b>");
        pOut.print (mResourceBundle.getString ("processManagerAdminServletProcessTitle"));
        pOut.print ("</b></td><td align=center><b>");
        pOut.print (mResourceBundle.getString ("processManagerAdminServletStatusTitle"));
        pOut.print ("</b></td><td align=center><b>");
        pOut.print (mResourceBundle.getString ("processManagerAdminServletModTimeTitle"));
        pOut.print ("</b></td><td align=center><b>");
        pOut.print (mResourceBundle.getString ("processManagerAdminServletListInstancesTitle"));
        pOut.print ("</b> <font size=\"-1\">(*)</font></td><td align=center><b>");
        pOut.print (mResourceBundle.getString ("processManagerAdminServletDebugLoggingTitle"));
        pOut.print ("</b> <font size=\"-1\">(**)</font></td></tr>");

        // Rows follow the comparator's order, so each folder is followed by its own processes and
        // then by its sub-folders.
        for (int i = 0; i < processAndFolderNames.length; i++) {
            boolean isFolder = false;
            ProcessInfo processInfo = null;

            if (isFolderName (processAndFolderNames[i]))
              // it's a folder!
              isFolder = true;

            if (!isFolder) {
              // it is an actual process!

              // First get the ProcessInfo that we will be printing info from: 
              try {
                processInfo = mProcessManager.getProcessInfo (processAndFolderNames[i]);
              }
              catch (ProcessException pe) {
                if (mProcessManager.isLoggingError ())
                  mProcessManager.logError (pe);
                // A process whose info cannot be loaded gets no row at all. The error is logged
                // and the loop moves on to the next name.
                continue;
              }
            }

            pOut.println ("<tr>");

            // Print the process or folder name:
            if (isFolder) {
	      // A folder has no status, modification time or instance counts. This one cell spans
	      // those columns and the name column, and the debug cell follows it.
	      pOut.print ("<td colspan=4>");
              pOut.print (processAndFolderNames[i]);
	      pOut.print ("</td>");
            }
            else {
              // it is a process!
              pOut.println( "<td><a href=\"" );
              // Every link points back to this servlet with the action and process as query
              // parameters, and the process name is URL-escaped.
              pOut.print( formatServiceName( pRequest.getPathInfo(), pRequest ) );
              pOut.print( "?" + ACTION_PARAM + "=" + SEE_DEFINITION_ACTION );
              pOut.print( "&" + PROCESS_PARAM + "=" );
              pOut.print(URLUtils.escapeUrlString(processAndFolderNames[i]) + "\">" );
              pOut.print( processAndFolderNames[i] );
              pOut.print ("</a></td>");
            }

            if (!isFolder) {
              pOut.print( "<td>" );
              if (processInfo.getHasErrors ())
                pOut.print( ERROR_STATUS_STRING );
              else pOut.print( mProcessManager.getProcessStatusString (processAndFolderNames[i]));
              pOut.print( "</td><td align=center>" );

              pOut.print (processInfo.getModificationTime());
              pOut.print( "</td><td align=center><a href=\"" );
              pOut.print( formatServiceName( pRequest.getPathInfo(), pRequest ) );
              pOut.print( "?" + ACTION_PARAM + "=" + SEE_INSTANCES_ACTION );
              pOut.print( "&" + PROCESS_PARAM + "=" );
              pOut.print(URLUtils.escapeUrlString(processAndFolderNames[i]) + "\">" );
              pOut.print( mResourceBundle.getString( "processManagerAdminServletListInstances" ) );
              pOut.print( "</a>" );

              pOut.print( " (" );
              try {
                RepositoryItem[] items =
                  mProcessManager.findCollectiveInstances (processAndFolderNames[i]);
                // The count is shown as collective/individual. A null result counts as 0.
                pOut.print( items == null ? 0 : items.length);
              }
              catch (ProcessException pe) {
                if (mProcessManager.isLoggingError ())
                  mProcessManager.logError (pe);
                // A failed lookup prints the "unknown" text in place of the number, and the rest
                // of the row is still written.
                pOut.print( mResourceBundle.getString( "processManagerAdminServletUnknown" ) );
              }
              pOut.print( "/" );
              try {
                RepositoryItem[] items =
                  mProcessManager.findIndividualInstances (processAndFolderNames[i]);
                pOut.print( items == null ? 0 : items.length);
              }
              catch (ProcessException pe) {
                if (mProcessManager.isLoggingError ())
                  mProcessManager.logError (pe);
                pOut.print( mResourceBundle.getString( "processManagerAdminServletUnknown" ) );
              }
              pOut.print( ")</td>" );
            }

            // figure out if debug is on:
            pOut.print ("<td align=center>");
            // "/" is the only entry with no parent folder, and it gets its own on/off toggle. Any
            // other entry whose parent folder is in the debug names shows "on" with no link,
            // because the setting comes from the parent and cannot be changed at this level.
            String parentFolderName = getParentFolder (processAndFolderNames[i]);
            if (parentFolderName == null) {
              // it's the root folder
              if (debugProcessNames.contains (processAndFolderNames[i])) {
                pOut.print( mResourceBundle.getString( "processManagerAdminServletDebugOn" ) );
                pOut.print( " / <a href=\"" );
                pOut.print( formatServiceName( pRequest.getPathInfo(), pRequest ) );
                pOut.print( "?" + ACTION_PARAM + "=" + DISABLE_DEBUG_ACTION );
                pOut.print( "&" + PROCESS_PARAM + "=" );
                pOut.print(URLUtils.escapeUrlString(processAndFolderNames[i]) + "\">" );
                pOut.print( mResourceBundle.getString( "processManagerAdminServletDebugOff" ) );
                pOut.print( "</a>" );
              }
              else {
                pOut.print( "<a href=\"" );
                pOut.print( formatServiceName( pRequest.getPathInfo(), pRequest ) );
                pOut.print( "?" + ACTION_PARAM + "=" + ENABLE_DEBUG_ACTION );
                pOut.print( "&" + PROCESS_PARAM + "=" );
                pOut.print(URLUtils.escapeUrlString(processAndFolderNames[i]) + "\">" );
                pOut.print( mResourceBundle.getString( "processManagerAdminServletDebugOn" ) );
                pOut.print( "</a> / " );
                pOut.print( mResourceBundle.getString( "processManagerAdminServletDebugOff" ) );
              }
            }
            else {
              // it's a folder or process inside a parent folder
              if (debugProcessNames.contains (parentFolderName))
                pOut.print( mResourceBundle.getString( "processManagerAdminServletDebugOn" ) );
              else {
                // debug may be explicitly on or off:
                if (isFolder)  {
                  // With the parent not in the debug names, a folder is checked against the folder
                  // entries and a process against the name entries. The toggle link offered is the
                  // opposite of the current state.
                  if (debugProcessNames.containsFolder (processAndFolderNames[i])) {
                    pOut.print( mResourceBundle.getString( "processManagerAdminServletDebugOn" ) );
                    pOut.print( " / <a href=\"" );
                    pOut.print( formatServiceName( pRequest.getPathInfo(), pRequest ) );
                    pOut.print( "?" + ACTION_PARAM + "=" + DISABLE_DEBUG_ACTION );
                    pOut.print( "&" + PROCESS_PARAM + "=" );
                    pOut.print(URLUtils.escapeUrlString(processAndFolderNames[i]) + "\">" );
                    pOut.print( mResourceBundle.getString( "processManagerAdminServletDebugOff" ) );
                    pOut.print( "</a>" );
                  }
                  else {
                    pOut.print( "<a href=\"" );
                    pOut.print( formatServiceName( pRequest.getPathInfo(), pRequest ) );
                    pOut.print( "?" + ACTION_PARAM + "=" + ENABLE_DEBUG_ACTION );
                    pOut.print( "&" + PROCESS_PARAM + "=" );
                    pOut.print(URLUtils.escapeUrlString(processAndFolderNames[i]) + "\">" );
                    pOut.print( mResourceBundle.getString( "processManagerAdminServletDebugOn" ) );
                    pOut.print( "</a> / " );
                    pOut.print( mResourceBundle.getString( "processManagerAdminServletDebugOff" ) );
                  }
                }
                else {
                  // it's a process whose parent folder has debug off;
                  // its own debug logging may be explicitly on or off:
                  if (debugProcessNames.containsName (processAndFolderNames[i])) {
                    pOut.print( mResourceBundle.getString( "processManagerAdminServletDebugOn" ) );
                    pOut.print( " / <a href=\"" );
                    pOut.print( formatServiceName( pRequest.getPathInfo(), pRequest ) );
                    pOut.print( "?" + ACTION_PARAM + "=" + DISABLE_DEBUG_ACTION );
                    pOut.print( "&" + PROCESS_PARAM + "=" );
                    pOut.print(URLUtils.escapeUrlString(processAndFolderNames[i]) + "\">" );
                    pOut.print( mResourceBundle.getString( "processManagerAdminServletDebugOff" ) );
                    pOut.print( "</a>" );
                  }
                  else {
                    pOut.print( "<a href=\"" );
                    pOut.print( formatServiceName( pRequest.getPathInfo(), pRequest ) );
                    pOut.print( "?" + ACTION_PARAM + "=" + ENABLE_DEBUG_ACTION );
                    pOut.print( "&" + PROCESS_PARAM + "=" );
                    pOut.print(URLUtils.escapeUrlString(processAndFolderNames[i]) + "\">" );
                    pOut.print( mResourceBundle.getString( "processManagerAdminServletDebugOn" ) );
                    pOut.print( "</a> / " );
                    pOut.print( mResourceBundle.getString( "processManagerAdminServletDebugOff" ) );
                  }
                }
              }
            }
            pOut.print( "</td></tr>" );
        }

        pOut.println( "</table><p><font size=\"-1\">(*) " );
        pOut.print( mResourceBundle.getString( "processManagerAdminServletFootnote1" ) );
        pOut.println( "<br>(**) ");
        pOut.print( mResourceBundle.getString( "processManagerAdminServletFootnote2" ) );
        pOut.println( "</font><p>" );
    }


    /**
     * Formats and prints the list of process repository items.
     */
    void printProcessRepositoryItems (HttpServletRequest pRequest, HttpServletResponse pResponse, 
                                      ServletOutputStream pOut, String pProcessName) 
        throws ServletException, IOException
    {
        ProcessInfo processInfo;
        try {
          // Every later section depends on this info. If it cannot be found, the not-found message
          // is printed and nothing else is shown.
          processInfo = mProcessManager.getProcessInfo (pProcessName);
          pOut.println( "<p><strong>" );
          pOut.print( mResourceBundle.getString( "processManagerAdminServletProcess" ) );
          pOut.println( " " + escapeHtml (pProcessName) + ":</strong><p>" );

          // Print the process repository items.
          pOut.print (mResourceBundle.getString ("processManagerAdminServletProcessInfoItem"));
          pOut.println (":");

          pOut.println ("<ul>");
          printRepositoryItem (processInfo.getProcessInfoItem (), pOut);
          pOut.println ("</ul><p>");
        }
        catch (ProcessException pe) {
          pOut.print( mResourceBundle.getString( "processManagerAdminServletNoProcess" ) );
          pOut.println( " " + escapeHtml (pProcessName) + "." );
          return;
         }

        // Print the migration repository items. 
        try {
          RepositoryItem[] items = 
            mProcessManager.findMigrationInfoItems (pProcessName);
          // Each lookup below is independent. A null result leaves its section out entirely, and a
          // failure is only logged, so the remaining sections are still printed.
          if (items != null) {
            pOut.print (mResourceBundle.getString ("processManagerAdminServletMigrationInfoItems"));
            pOut.println (":");
            printRepositoryItems (items, pOut);
          }
        }
        catch (ProcessException pe) {
          if (mProcessManager.isLoggingError ())
            mProcessManager.logError (pe);
        }

        // Print the collective transition repository items. 
        try {
          RepositoryItem[] items = 
            mProcessManager.findCollectiveTransitions (pProcessName);
          if (items != null) {
            pOut.print (mResourceBundle.getString ("processManagerAdminServletCollectiveTransitions"));
            pOut.println (":");
            printRepositoryItems (items, pOut);
          }
        }
        catch (ProcessException pe) {
          if (mProcessManager.isLoggingError ())
            mProcessManager.logError (pe);
        }

        // Print the individual transition repository items. 
        try {
          RepositoryItem[] items = 
            mProcessManager.findIndividualTransitions (pProcessName);
          if (items != null) {
            pOut.print (mResourceBundle.getString ("processManagerAdminServletIndividualTransitions"));
            pOut.println (":");
            printRepositoryItems (items, pOut);
          }
        }
        catch (ProcessException pe) {
          if (mProcessManager.isLoggingError ())
            mProcessManager.logError (pe);
        }

        // Print the deletion repository items. 
        try {
          RepositoryItem[] items = 
            mProcessManager.findDeletions (pProcessName);
          if (items != null) {
            pOut.print (mResourceBundle.getString ("processManagerAdminServletDeletions"));
            pOut.println (":");
            printRepositoryItems (items, pOut);
          }
        }
        catch (ProcessException pe) {
          if (mProcessManager.isLoggingError ())
            mProcessManager.logError (pe);
        }

        // Print the completed migration repository items. 
        try {
          RepositoryItem[] items = 
            mProcessManager.findMigrations (pProcessName);
          if (items != null) {
            pOut.print (mResourceBundle.getString ("processManagerAdminServletMigrations"));
            pOut.println (":");
            printRepositoryItems (items, pOut);
          }
        }
        catch (ProcessException pe) {
          if (mProcessManager.isLoggingError ())
            mProcessManager.logError (pe);
        }
 
        // Print all segment-specific repository items:
        SegmentInfo[] segmentInfos = processInfo.getSegmentInfos ();
        // Segment instances come after all process-level items, one block per segment.
        if (segmentInfos == null)
          pOut.println (mResourceBundle.getString ("processManagerAdminServletNoSegments"));
        else {
          for (int i = 0; i < segmentInfos.length; i++) {
            SegmentInfo segmentInfo = segmentInfos[i];
            String segmentName = segmentInfo.getSegmentName ();
            printProcessInstances (pRequest, pResponse, pOut, pProcessName, segmentName);
          }
        }
    }

    /**
     * Formats and prints the list of collective and individual instance
     * repository items for a process segment.
     */
    void printProcessInstances (HttpServletRequest pRequest, HttpServletResponse pResponse,
                                ServletOutputStream pOut, String pProcessName,
                                String pSegmentName) 
        throws ServletException, IOException
    {
        pOut.println( "<p><strong>" );
        pOut.print( mResourceBundle.getString( "processManagerAdminServletSegment" ) );
        pOut.print( " " + pSegmentName + ":</strong><p>" );

        try {
          RepositoryItem[] items = 
            mProcessManager.findCollectiveInstances (pProcessName, pSegmentName);
          // Here a null result prints an explicit "no instances" message instead of leaving the
          // section out.
          if (items == null)
            pOut.print (mResourceBundle.getString ("processManagerAdminServletNoCollectiveInstances"));
          else {
            pOut.print (mResourceBundle.getString ("processManagerAdminServletCollectiveInstances"));
            pOut.println (":");
            printRepositoryItems (items, pOut);
          }
        }
        catch (ProcessException pe) {
          if (mProcessManager.isLoggingError ())
            mProcessManager.logError (pe);
          // A failed lookup is logged and reported on the page. The individual lookup below still
          // runs.
          pOut.println (mResourceBundle.getString ("processManagerAdminServletCantFindCollectiveInstances"));
        }
        pOut.print( "<p>" );
        try {
          RepositoryItem[] items = 
            mProcessManager.findIndividualInstances (pProcessName, pSegmentName);
          if (items == null)
            pOut.println (mResourceBundle.getString ("processManagerAdminServletNoIndividualInstances"));
          else {
            pOut.print (mResourceBundle.getString ("processManagerAdminServletIndividualInstances"));
            pOut.println (":");
            printRepositoryItems (items, pOut);
          }
        }
        catch (ProcessException pe) {
          if (mProcessManager.isLoggingError ())
            mProcessManager.logError (pe);
          pOut.println (mResourceBundle.getString ("processManagerAdminServletCantFindIndividualInstances"));
        }
    }


    /**
     * Formats and prints a list of repeository items.
     */
    void printRepositoryItems (RepositoryItem[] pItems, ServletOutputStream pOut) 
        throws IOException
    {
      pOut.println ("<ol>");
      // pItems must not be null. Every caller checks for null before calling.
      for (int i = 0; i < pItems.length; i++) {
        pOut.print ("<li>");
        printRepositoryItem (pItems[i], pOut);
      }
      pOut.println ("</ol><p>");
    }

    /**
     * Formats and prints a repository item.
     */
    void printRepositoryItem (RepositoryItem pItem, ServletOutputStream pOut) 
        throws IOException
    {
      pOut.println (pItem.getRepositoryId () + ":");
      // RepositoryItemImpl gets its fuller printItem dump, and any other item falls back to
      // toString.
      if ( pItem instanceof RepositoryItemImpl )
        pOut.println (((RepositoryItemImpl)pItem).printItem ());
      else pOut.println ( pItem.toString () );
    }


    /**
     * Formats and prints a process process definition.
     */
    void printProcessDefinition (HttpServletRequest pRequest, HttpServletResponse pResponse,
                                 ServletOutputStream pOut, String pProcessName) 
        throws ServletException, IOException
    {
      try {
        ProcessInfo processInfo = mProcessManager.getProcessInfo (pProcessName);
        atg.process.definition.Process process = processInfo.getProcess ();
        // Without a process definition, nothing is printed for the segments either.
        if (process == null) {
          pOut.print( mResourceBundle.getString( "processManagerAdminServletNoInfo" ) );
          return;
        }
        pOut.println( "<p><strong>" );
        pOut.print( mResourceBundle.getString( "processManagerAdminServletProcess" ) );
        pOut.print( " " + escapeHtml (pProcessName) + ":</strong><p>" );
        pOut.println( "<blockquote><pre>" );
        pOut.println( process.toString () );
        pOut.println( "</pre></blockquote>" );
        // Print all segment-specific state machines:
        SegmentInfo[] segmentInfos = processInfo.getSegmentInfos ();
        // A segment with no state machine prints the no-info text, and the other segments are
        // still shown.
        if (segmentInfos != null) {
          for (int i = 0; i < segmentInfos.length; i++) {
            SegmentInfo segmentInfo = segmentInfos[i];
            String segmentName = segmentInfo.getSegmentName ();
            StateMachine stateMachine = segmentInfo.getStateMachine ();
            pOut.println( "<p><strong>" );
            pOut.print( mResourceBundle.getString( "processManagerAdminServletStateMachine" ) );
            pOut.print( " " + segmentName + ":</strong><p>" );
            if (stateMachine == null)
              pOut.println( mResourceBundle.getString( "processManagerAdminServletNoInfo" ) );
            else {
              pOut.println( "<blockquote><pre>" );
              pOut.println( stateMachine.toString () );
              pOut.println( "</pre></blockquote>" );
            }
          }
        }
      }
      catch (ProcessException pe) {
        pOut.println( mResourceBundle.getString( "processManagerAdminServletNoProcess" ) );
        pOut.print( " " + escapeHtml (pProcessName) + "." );
      }
    }

    /**
     * Returns the given text with HTML special characters replaced
     * by character entities.
     */
    private static String escapeHtml (String pText)
    {
      // A null argument yields the four-character text "null", not an empty string.
      if (pText == null)
        return String.valueOf (pText);
      StringBuilder sb = new StringBuilder (pText.length ());
      // Each of the five characters is replaced by an entity and every other character is copied
      // unchanged. For example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
      for (int i = 0; i < pText.length (); i++) {
        char c = pText.charAt (i);
        switch (c) {
          case '&': sb.append ("&amp;"); break;
          case '<': sb.append ("&lt;"); break;
          case '>': sb.append ("&gt;"); break;
          case '"': sb.append ("&quot;"); break;
          case '\'': sb.append ("&#39;"); break;
          default: sb.append (c);
        }
      }
      return sb.toString ();
    }


    /**
     * Enables debug logging for processes with the given
     * process name.
     */
    void enableLoggingDebug (String pProcessName)
    {
      ProcessNames processNames = mProcessManager.getDebugProcessNamesObject ();
      // pProcessName must not be null. A name ending in "/" is added as a folder, and any other
      // name is added as a single process name.
      if (isFolderName (pProcessName))
        processNames.addFolder (pProcessName);
      else processNames.addName (pProcessName);
    }

    /**
     * Disables debug logging for processes with the given
     * process name.
     */
    void disableLoggingDebug (String pProcessName)
    {
      ProcessNames processNames = mProcessManager.getDebugProcessNamesObject ();
      // This mirrors enableLoggingDebug: the trailing slash decides whether the name is removed
      // from the folder entries or the name entries.
      if (isFolderName (pProcessName))
        processNames.removeFolder (pProcessName);
      else processNames.removeName (pProcessName);
    }

    /**
     * Returns true if the given process name is the name of
     * a folder of processes.
     */
    static boolean isFolderName (String pProcessName)
    {
      // The name must not be null. A trailing "/" is the only thing that marks a folder.
      return pProcessName.endsWith ("/");
    }

    /**
     * Returns the name of the folder that the
     * process with the given name resides in.
     */
    static String getFolderName (String pProcessName)
    {
      if (isFolderName (pProcessName))
        // it is a folder!
        return pProcessName;
      else {
        // This cuts at the last slash and keeps the slash, so "a/b/p" gives "a/b/" and "/p" gives
        // "/".
        int firstSlash = pProcessName.lastIndexOf ('/');
        return pProcessName.substring (0, firstSlash + 1);
      }
    }

    /**
     * Returns the name of the folder that the
     * folder/process with the given name resides in,
     * if any, null if it's the top (root) folder.
     */
    static String getParentFolder (String pProcessName)
    {
      // "/" is the only name for which this returns null.
      if (pProcessName.equals ("/"))
        // it is the root folder!
        return null;
      else {
        // A folder's own trailing slash is dropped first so that the folder above it is found. For
        // example, "a/b/" becomes "a/b", whose folder is "a/". "/a/" gives "/".
        if (isFolderName (pProcessName))
          // it is a folder!
          pProcessName =
            pProcessName.substring (0, pProcessName.length () - 1);
        return getFolderName (pProcessName);
      }
    }

    /**
     * Returns an array consisting of the given process names
     * and their parent folder names, sorted accordingly.
     */
    static String[] getAllProcessAndFolderNames (String[] pProcessNames)
    {
      // A null array yields null. Each entry of a non-null array must itself be non-null.
      if (pProcessNames == null)
        return null;
      
      // The TreeSet treats names the comparator ranks as 0 as the same entry, so a folder shared
      // by many processes is listed once. Only each process's immediate parent is added: "a/b/p"
      // contributes "a/b/" but not "a/".
      Set sortedProcessNameSet = new TreeSet (sProcessNameComparator);
      for (int i = 0; i < pProcessNames.length; i++) {
        sortedProcessNameSet.add (pProcessNames[i]);
        sortedProcessNameSet.add (getParentFolder (pProcessNames[i]));
      }

      return (String[])sortedProcessNameSet.toArray (new String[0]);
    }

}
