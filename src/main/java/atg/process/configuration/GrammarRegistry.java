/*
 * Serializable holder for two lists of grammar extensions, one of class names and one of file
 * names, each exposed as its own bean property.
 */
package atg.process.configuration;

import java.io.Serializable;

/**
 * Lists the grammar extensions by class name and by file name.
 */

public class GrammarRegistry implements Serializable {

  //-------------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$" + "Id: //product/DSS/version/10.0.3/Java/atg/process/configuration/GrammarRegistry.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Properties
  //-------------------------------------

  String[] mGrammarExtensionClassNames;
  /**
   * The two arrays are independent; nothing here requires them to have the same length or matching
   * positions.
   */
  String[] mGrammarExtensionFileNames;

  //---------------------------------------- properties ----------------------------------------

  //-------------------------------------
  // property: GrammarExtensionClassNames
  //-------------------------------------

  public String[] getGrammarExtensionClassNames () {
    return mGrammarExtensionClassNames;
  } // getGrammarExtensionClassNames

  public void setGrammarExtensionClassNames (String[] pGrammarExtensionClassNames) {
    // Stores the caller's array itself, so edits made to it after this call are seen by
    // getGrammarExtensionClassNames.
    mGrammarExtensionClassNames = pGrammarExtensionClassNames;
  } // setGrammarExtensionClassNames

  //-------------------------------------
  // property: GrammarExtensionFileNames
  //-------------------------------------

  public String[] getGrammarExtensionFileNames () { return mGrammarExtensionFileNames; } // getGrammarExtensionFileNames

  public void setGrammarExtensionFileNames (String[] pGrammarExtensionFileNames) {
    // As with the class names, null is allowed and the array is kept by reference.
    mGrammarExtensionFileNames = pGrammarExtensionFileNames;
  } // setGrammarExtensionFileNames

} // GrammarRegistry
