package atg.process;

import atg.adapter.faux.FauxRepositoryItem;
import atg.nucleus.Nucleus;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.userprofiling.email.ParameterProcessor;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * This is an implementation of ParameterProcessor that supplies a
 * ProcessExecutionContextImpl as the "context" parameter.
 * <P> 
 * A copy of the individual instance is made in the constructor of
 * this class, and a new context holding it is created whenever one of
 * the getParameterValue methods is invoked.
 */

public class ContextParameterProcessor 
 implements Serializable, ParameterProcessor 
{
  //-------------------------------------------------------------------------
  // static globals
  //-------------------------------------------------------------------------

  //----------------------------------------
  /** The version of this class.
   **/
  public static String CLASS_VERSION = 
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/ContextParameterProcessor.java#2 $$Change: 651448 $";

  //-------------------------------------------------------------------------
  // constants
  //-------------------------------------------------------------------------

  //---------------------------------------------------------------------------
  /**
   * Name of the added email parameter.
   **/
  public static final String CONTEXT_PARAM_NAME = "context";

  //-------------------------------------------------------------------------
  // properties
  //-------------------------------------------------------------------------
  
  //----------------------------------------
  /** The individual property.
   **/  
  boolean mIndividual;

  //----------------------------------------
  /** The message type.
   **/  
  String mMessageType;
  
  //----------------------------------------
  /** Copy of the individual instance. 
   **/
  RepositoryItem mIndividualInstanceCopy;

  //----------------------------------------
  /** A set of the names of the item descriptors we want to exclude properties
    * from while creating the individual instance copy. 
   **/
  static Set sItemDescriptorNamesToExclude;

  //-------------------------------------------------------------------------
  // constructors
  //-------------------------------------------------------------------------
  
  //----------------------------------------
  /** Simple constructor that gets passed in the individual instance, the
    * individual boolean, and message type string.
    * The individual instance will be copied into a FauxRepositoryItem.
   **/
  public ContextParameterProcessor (final RepositoryItem pIndividualInstance, 
    final boolean pIndividual, final String pMessageType) {
    // pIndividualInstance must not be null. Its repository is read before the copy is made, and
    // the catch below handles only RepositoryException, so a null fails the constructor.
    try
    {    
      // Make a copy of the individual instance.
      mIndividualInstanceCopy = new FauxRepositoryItem(pIndividualInstance, 
        5,
        getItemDescriptorNamesToExclude(pIndividualInstance.getRepository().getRepositoryName()));
    }
    catch (RepositoryException exc)
    {
      // The failure is logged only when a global Nucleus exists. Otherwise it is dropped silently
      // and the original item is still used.
      if (Nucleus.getGlobalNucleus() != null) 
      {
        Nucleus.getGlobalNucleus().logError(
          "Failed to create a FauxRepositoryItem, continuing...", exc);
      }
      
      // Just use the original instance.
      mIndividualInstanceCopy = pIndividualInstance;
    }
    // These are set after the try so they hold whether or not the copy succeeded.
    mMessageType = pMessageType;
    mIndividual = pIndividual;
  }   

  //----------------------------------------
  /** Adds the mailing item descriptor of the given repository to the shared
    * set of item descriptor names excluded from the Faux repository item,
    * and returns that set.
   **/
  private static synchronized Set getItemDescriptorNamesToExclude(
    String pRepositoryName) 
  {
    // Lazily created under the class lock. The one set is shared by every instance and only grows,
    // one entry per repository name seen. For example, repository "Repo" adds "Repo.mailing", and
    // a second "Repo" adds nothing because it is a set.
    if (sItemDescriptorNamesToExclude == null)
    {
      sItemDescriptorNamesToExclude = new HashSet();
    }
    sItemDescriptorNamesToExclude.add(pRepositoryName + "." + "mailing");
    // Returns the shared set itself, so names added by later constructors are present in it too.
    return sItemDescriptorNamesToExclude;
  }
  
  //---------------------------------------------------------------------------
  // property accessors
  //---------------------------------------------------------------------------
  
  //---------------------------------------------------------------------------
  /**
   * Returns the name for the generated parameter, "context".
   **/
  public String getParameterName() {
    return CONTEXT_PARAM_NAME;
  }

  //---------------------------------------------------------------------------
  /**
   * Return a new ProcessExecutionContextImpl based on the individual
   * instance passed into the constructor of this class, holding the
   * given subject.
   **/
  public Object getParameterValue(RepositoryItem pSubject) {
    // Each call builds a new context around the same stored individual copy, with pSubject as the
    // subject.
    ProcessExecutionContextImpl rc = 
      new ProcessExecutionContextImpl(mIndividual, mIndividualInstanceCopy,
        pSubject, mMessageType, null, null, null, null, null);
    return rc;
  }

  //---------------------------------------------------------------------------
  /**
   * Return a new ProcessExecutionContextImpl based on the individual
   * instance passed into the constructor of this class, with no subject.
   **/
  public Object getParameterValue(String pObjectId) {
    // pObjectId is not used; the context is built with a null subject.
    ProcessExecutionContextImpl rc = 
      new ProcessExecutionContextImpl(mIndividual, mIndividualInstanceCopy,
        null, mMessageType, null, null, null, null, null);
    return rc;    
  }

  //-------------------------------------------------------------------------
}
