package atg.process;

import atg.multisite.Site;
import atg.nucleus.naming.ComponentName;
import atg.nucleus.naming.ComponentNameResolver;
import atg.process.filter.Filter;
import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.ServletUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * This class represents a context in which a DSS process is executing.
 *
 */
public class ProcessExecutionContextImpl implements ProcessExecutionContext, ProcessConstants,
                                                    Serializable
{
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/process/ProcessExecutionContextImpl.java#2 $$Change: 651448 $";

  //--------------------------------------

  /**
   * Creates a context for execution of an individual process.
   * @param pIndividual the individual to init this context to
   * @param pNameResolver the ComponentNameResolver to be used to resolve any component names
   *  invoked by the process
   */
  public ProcessExecutionContextImpl(boolean               pIndividual,
                                     ComponentNameResolver pNameResolver) {
    // mIndividual defaults to true, but every constructor overwrites it from pIndividual. Every
    // other property stays null until its setter runs.
    setIndividual(pIndividual);
    setNameResolver(pNameResolver);
  }

  //--------------------------------------

  /**
   * Creates a context for execution of an individual process with the given values.
   * @param pIndividual the individual to init this context to
   * @param pProcessInstance the instance of this process
   * @param pSubject the subject of this process instance
   * @param pMessageType the initial message type if the process is part of a state machine
   *  transition
   * @param pMessage the initial message if the process is part of a state machine transition
   * @param pRequest the http request to copy into this context
   * @param pResponse the http response to copy into this context
   * @param pNameResolver the ComponentNameResolver to be used to resolve any component names
   *  invoked by the process
   * @param pSite the site in the context of which the process executes
   */
  public ProcessExecutionContextImpl(boolean     pIndividual,
                                     RepositoryItem   pProcessInstance,
                                     RepositoryItem   pSubject,
                                     String      pMessageType,
                                     Object      pMessage,
                                     DynamoHttpServletRequest  pRequest,
                                     DynamoHttpServletResponse pResponse,
                                     ComponentNameResolver pNameResolver,
                                     Site          pSite) {

    // Chaining here makes sure the individual flag and name resolver are set before the remaining
    // setters run.
    this(pIndividual, pNameResolver);
    setProcessInstance(pProcessInstance);
    setSubject(pSubject);
    setMessageType(pMessageType);
    setMessage(pMessage);
    setRequest(pRequest);
    setResponse(pResponse);
 	  setSite(pSite);
  }

  //----------------------------------------------------------------------------------------------

  /**
   * Creates a context for execution of a batch of processes with the given values.
   * @param pIndividual the individual to init this context to
   * @param pProcessInstance the seed process instance
   * @param pSubject the subject of this process instance
   * @param pMessageType the initial message type if the process is part of a state machine
   *  transition
   * @param pBatchExecutionId a unique batch execution ID
   * @param pMessage the initial message if the process is part of a state machine transition
   * @param pRequest the http request to copy into this context
   * @param pResponse the http response to copy into this context
   * @param pNameResolver the ComponentNameResolver to be used to resolve any component names
   *  invoked by the process
   * @param pSite the site in the context of which the process executes
   */
  public ProcessExecutionContextImpl( boolean     pIndividual,
                                      RepositoryItem   pProcessInstance,
                                      RepositoryItem   pSubject,
                                      String      pMessageType,
                                      String      pBatchExecutionId,
                                      Object      pMessage,
                                      DynamoHttpServletRequest  pRequest,
                                      DynamoHttpServletResponse pResponse,
                                      ComponentNameResolver pNameResolver,
                                      Site          pSite)
  {
    // This differs from the individual constructor only by the batch execution id. The other
    // constructors leave that id null, and toString then omits it.
    this(pIndividual, pNameResolver);
    setProcessInstance(pProcessInstance);
 	setSubject(pSubject);
    setBatchExecutionId(pBatchExecutionId);
    setMessageType(pMessageType);
    setMessage(pMessage);
    setRequest(pRequest);
    setResponse(pResponse);
	  setSite(pSite);
  }

  //----------------------------------------------------------------------------------------------
  // Instance Properties
  //----------------------------------------------------------------------------------------------

  /**
   * Sets the site in the context of which the process executes.
   *
   * @param pSite the site.
   */
  public void setSite(Site pSite) {
    mSite = pSite;
  }

  /**
   * Site.
   */
  transient Site mSite;

  //----------------------------------------------------------------------------------------------

  /**
   * Sets the batchExecutionId.
   * @param pBatchExecutionId the new BatchExecutionId
   */
  public void setBatchExecutionId(String pBatchExecutionId) {
    mBatchExecutionId = pBatchExecutionId;
  }

  /**
   * Gets the batchExecutionId.
   * @return mBatchExecutionID the current batchExecutionId
   */
  public String getBatchExecutionId() {
    return mBatchExecutionId;
  }

  /**
   * BatchExecutionId.
   */
  String mBatchExecutionId;

  //----------------------------------------------------------------------------------------------

  /**
   * Sets the individual status of this processExecutionContext.
   * @param pIndividual the new individual status
   */
  public void setIndividual(boolean pIndividual) {
    mIndividual = pIndividual;
  }

  /**
   * Individual status flag.
   */
  boolean mIndividual = true;

  //----------------------------------------------------------------------------------------------

  /**
   * Sets the process instance being executed in the context represented by this processExecutionContext.
   * @param pProcessInstance the new process instance to use
   */
  public void setProcessInstance(RepositoryItem pProcessInstance) {
    // Changing the process instance empties the filter cache. A lookup then cannot return a filter
    // that was cached while another instance was set.
    mProcessInstance = pProcessInstance;
    // This is a no-op before the first cacheFilter call, because the cache map is created lazily.
    clearFilterCache();
  }

  /**
   * Process instance.
   */
  RepositoryItem mProcessInstance;

  //---------------------------------

  /**
   * Sets the subject on which this context will operate..
   * @param pSubject the new subject to use
   */
  public void setSubject(RepositoryItem pSubject) {
    mSubject = pSubject;
  }

  /**
   * Context subject.
   */
  RepositoryItem mSubject;

  //----------------------------------------------------------------------------------------------

  /**
   * Sets the message type for this context represented by this processExecutionContext.
   * @param pMessageType the new MessageType to use
   */
  public void setMessageType(String pMessageType) {
    mMessageType = pMessageType;
  }

  /**
   * MessageType.
   */
  String mMessageType;

  //----------------------------------------------------------------------------------------------

  /**
   * Sets the message for this context represented by this processExecutionContext.
   * @param pMessage the new Message to use
   */
  public void setMessage(Object pMessage) {
    mMessage = pMessage;
  }

  /**
   * Message object.
   */
  transient Object mMessage;

  //----------------------------------------------------------------------------------------------

  /**
   * Sets the HTTP request associated with this context represented by this processExecutionContext.
   * @param pRequest the new Request to use
   */
  public void setRequest(DynamoHttpServletRequest pRequest) {
    // A null request leaves any session ids captured from an earlier request in place.
    if (pRequest != null) {
      // The session ids are read now and kept separately, so getSessionId still answers after the
      // request is replaced. Both ids are transient and are null after deserialization.
      mSessionId = pRequest.getSession().getId();
      mParentSessionId = ServletUtil.getParentSessionId(pRequest);
    }
    mRequest = pRequest;
  }

  /**
   * HTTP request object.
   */
  transient DynamoHttpServletRequest  mRequest;

  //----------------------------------------------------------------------------------------------

  /**
   * Sets the HTTP response associated with this context represented by this processExecutionContext.
   * @param pResponse the new Response to use
   */
  public void setResponse(DynamoHttpServletResponse pResponse) {
    mResponse = pResponse;
  }

  /**
   * HTTP response object.
   */
  transient DynamoHttpServletResponse mResponse;

  //----------------------------------------------------------------------------------------------

  /**
   * Gets the name resolver to use to resolve any objects used by processes.
   * @return the nameResolver
   */
  public ComponentNameResolver getNameResolver() {
    return mNameResolver;
  }

  /**
   * Sets the name resolver to use to resolve any component names used by processes.
   * @param pNameResolver the nameResolver to set
   */
  public void setNameResolver(ComponentNameResolver pNameResolver) {
    mNameResolver = pNameResolver;
  }

  /**
   * Name resolver object.
   */
  transient ComponentNameResolver mNameResolver;

  //----------------------------------------------------------------------------------------------
  // ProcessExecutionContext Interface Methods:
  //----------------------------------------------------------------------------------------------

  /**
   * Gets the individual status of this processExecutionContext.
   *
   * @return the status
   */
  public boolean isIndividual()
  {
    return mIndividual;
  }

  //----------------------------------------------------------------------------------------------

  /**
   * Returns the processInstance being executed in the context as a RepositoryItem
   * @return the processInstance
   */
  public RepositoryItem getProcessInstance()
  {
    return mProcessInstance;
  }

  //-------------------------------------

  /**
   * Gets the message from this processExecutionContext.
   * @return the mMessage as an Object
   *  <p>
   *  Callers should make sure that the calling context is in an individual or collective context
   *  before performing this operation. For collective or timer driven events,
   *  a null value will be returned (no message object is available)
   */
  public Object getMessage()
  {
    return mMessage;
  }

  //-------------------------------------

  /**
   * Gets the message type associated with this processExecutionContext.
   * @return mMessageType returned as String
   *  <p>
   *  The caller should make sure that the calling context is in an individual context
   *  before performing this operation
   */
  public String getMessageType()
  {
    return mMessageType;
  }

  //-------------------------------------

  /**
   * Gets the current subject for this processExecutionContext.
   * @return mSubject the subject for this process execution context
   *  <p>
   *  Callers should make sure that the calling context is in an individual context before performing
   *  this operation. If called in a collective or timer driven event context (individual=false),
   *  the subject will be null
   */
  public RepositoryItem getSubject()
  {
    return mSubject;
  }

  //------------------------------

  /**
   * Gets the current HTTP request.
   * @return mRequest the HttpServletRequest
   *  <p>
   *  Callers should make sure that the calling context is in an INDIVIDUAL context(isIndividual=true)
   *  and it is associated with an http request context(where the calling code is required to access
   *  session/request scoped information)
   */
  public DynamoHttpServletRequest getRequest()
  {
    return mRequest;
  }

  //------------------------------

  /**
   * Gets the current HTTP response.
   * @return mResponse the HttpServletResponse
   *  <p>
   *  Callers should make sure that the calling context is in an INDIVIDUAL context(isIndividual=true)
   *  and it is associated with an http request context(where the calling code is required to access
   *  session/request scoped information)
   */
  public DynamoHttpServletResponse getResponse()
  {
    return mResponse;
  }

  //------------------------------

  /**
   * Gets the session id associated with the request.
   */
  public String getSessionId() {
    return mSessionId;
  }

  /**
   * HTTP request session ID.
   */
  transient String mSessionId;


  //------------------------------

  /**
   * Gets the parent session id associated with the request.
   */
  public String getParentSessionId() {
      return mParentSessionId;
  }

  /**
   * HTTP request parent session ID.
   */
  transient String mParentSessionId;

  /**
   * Retrieves the site info.
   *
   * @return the {@link Site}.
   */
  public Site getSite() {
    return mSite;
  }

  //----------------------------------------------------------------------------------------------

  /**
   * Looks for a cached filter instance equivalent to the filter argument.
   *
   * @param pFilter a not null Filter instance
   * @return a cached Filter instance, or null if is not in the  cache
   */
  public Filter lookupFilter( Filter pFilter )
  {
    // With no cache created yet, every lookup misses.
    if (mFilterCache == null) return null;
    else return (Filter) mFilterCache.get( pFilter );
  }

  //----------------------------------------

  /**
   * Put a filter instance into the cache.
   *
   * @param pFilter the Filter instance item to use as a key
   * @param cacheable the item to store in the cache
   */
  public void cacheFilter( Filter pFilter, Filter cacheable )
  {
    if (mFilterCache == null) {
      // The map is keyed by the filters' own equals and hashCode, so an equivalent filter finds
      // the cached instance.
      mFilterCache = new HashMap();
    }
    // A second put with an equivalent key replaces the earlier cached value.
    mFilterCache.put( pFilter, cacheable );
  }

  //----------------------------------------

  /**
   * Clean out the filter object cache.
   */
  public void clearFilterCache()
  {
    // The map is emptied but kept, so later caching reuses it.
    if (mFilterCache != null) {
      mFilterCache.clear();
    }
  }

  /**
   * Filter cache object.
   */
  transient Map mFilterCache;

  //----------------------------------------------------------------------------------------------

  /**
   * Resolves the given name and returns the component object, if the name is valid.
   * @param  pName The component name String.
   * @return       The component object.
   * @see ComponentNameResolver#resolveName(String)
   */
  public Object resolveName(String pName)
  {
    // When a request is present, it resolves the name, so request- and session-scoped components
    // come from that request. The name resolver is used only when no request is set.
    if (mRequest != null) {
      return mRequest.resolveName(pName);
    }
    else {
      // The name resolver is transient. After deserialization it is null until setNameResolver is
      // called, and resolving without a request then fails.
      return mNameResolver.resolveName(pName);
    }
  }


  /**
   * Resolves the given name and returns the component object, if  name is valid.
   * @param  pComponentName The componentName object.
   * @return       The component object.
   * @see ComponentNameResolver#resolveName(ComponentName)
   */
  public Object resolveName(ComponentName pComponentName)
  {
    if (mRequest != null) {
      return mRequest.resolveName(pComponentName);
    }
    else {
      return mNameResolver.resolveName(pComponentName);
    }
  }

  //----------------------------------------------------------------------------------------------

  /**
   * Serialize site.
   * @param pOut
   * @throws IOException
   */
  private void writeObject(ObjectOutputStream pOut) throws IOException {

    // Site is transient, so the default write skips it; it is written by hand below.
    pOut.defaultWriteObject();

    // A null site fails the instanceof test too, so both null and non-serializable sites are
    // written as false.
    if(getSite() instanceof Serializable)
    {
      // The boolean flag must come before the object. readObject reads them in the same order.
      pOut.writeBoolean( true );
      pOut.writeObject(getSite());
    }
    else
    {
      pOut.writeBoolean( false );
    }
  }

  private void readObject(ObjectInputStream pIn) throws IOException, ClassNotFoundException {

    // Reads must mirror writeObject: default fields first, then the flag, then the site only when
    // the flag is true.
    pIn.defaultReadObject();

    boolean hasSite = pIn.readBoolean();
    if( hasSite )
    {
      // When the flag is false the site stays null. The message, request, response, resolver,
      // session ids and filter cache are also null after reading.
      setSite((Site) pIn.readObject());
    }
  }

  //----------------------------------------------------------------------------------------------
  /**
   * Creates a text representation of this instance.
   * @return The text
   */
  public String toString()
  {
    StringBuffer buf = new StringBuffer();

    buf.append("ProcessExecutionContextImpl[");
    // A non-individual context is labelled "collective".
    buf.append(isIndividual() ? "individual" : "collective");
    if (getProcessInstance() != null) {
      buf.append(",processInstance=");
      buf.append(getProcessInstance());
    }
    if (getSubject() != null) {
      buf.append(",subject=");
      buf.append(getSubject());
      // Transient subjects are marked so they can be told apart from stored ones in logs.
      if (getSubject().isTransient()) {
        buf.append("(transient)");
      }
    }
    if (getMessageType() != null) {
      buf.append(",messageType=");
      buf.append(getMessageType());
    }
    if (getMessage() != null) {
      buf.append(",message=");
      buf.append(getMessage());
    }
    if (getBatchExecutionId() != null) {
      buf.append(",batchExecutionId=");
      buf.append(getBatchExecutionId());
    }
    if (getSessionId() != null) {
      buf.append(",sessionId=");
      buf.append(getSessionId());
    }
    if (getParentSessionId() != null) {
      buf.append(",parentSessionId=");
      buf.append(getParentSessionId());
    }
    if (getSite() != null) {
      buf.append(",siteId=");
      buf.append(getSite());
    }
    if (getRequest() != null) {
      buf.append(",request=");
      // The request is shown only by class name and hash code.
      buf.append(getRequest().getClass().getName());
      buf.append("@");
      buf.append(getRequest().hashCode());
    }
    if (getResponse() != null) {
      buf.append(",response=");
      buf.append(getResponse());
    }

    buf.append("]");

    return buf.toString();
  }

}
