/*
 * Pairs a variable name with its Java type, and prints itself as the bare name.
 */
package atg.reporting.service.md;

import atg.md.MDException;
import atg.md.VariableMetaData;

import java.io.Serializable;

/**
 * <p>This provides a variable name and type.
 * <p>A null type defaults to <code>Object</code>.
 */
public class VariableMetaDataImpl implements VariableMetaData, Serializable {

  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/service/md/VariableMetaDataImpl.java#2 $$Change: 651448 $";
  /**
   * For Serializable.
   */
  static final long serialVersionUID = -2535925747313792448L;

  /**
   * Stored as given and returned unchanged by toString.
   */
  String mVariableName;
  void setVariableName(String pVariableName) {
    mVariableName=pVariableName;
  }
  public String getVariableName() { return mVariableName; }

  /**
   * Never null after construction, because a null argument is replaced with Object.class.
   */
  Class mVariableType;
  void setVariableType(Class pVariableType) {
    mVariableType=pVariableType;
  }
  public Class getVariableType() { return mVariableType; }

  public VariableMetaDataImpl(String pVariableName, Class pVariableType)
    throws MDException
  {
    setVariableName(pVariableName);
    // Defaulting lets callers pass null when the type is unknown; a caller passing String.class
    // keeps String.class.
    if (pVariableType==null)
      setVariableType(Object.class);
    else setVariableType(pVariableType);
  }

  /**
   * Returns the variable name alone.
   */
  public String toString()
  {
    return getVariableName();
  }
}
