/*
 * Pairs the Cube of dimensions with the Cube of variables and keeps a name-to-value attribute map
 * beside them. The map getter and the attribute setter are package-private, so outside callers
 * only read attributes by name or iterate over them.
 */
package atg.reporting.service.md;

import atg.md.Cube;
import atg.md.MDException;
import atg.md.SpaceMetaData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * <p>An instance of this places the <code>Cube</code> 
 * describing the dimensions together with the
 * <code>Cube</code> describing the variables.
 * <p>It also holds a <code>Map</code> 
 * of attributes/values.
 */
public class SpaceMetaDataImpl implements SpaceMetaData {

  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/service/md/SpaceMetaDataImpl.java#2 $$Change: 651448 $";
  /**
   * Starts as an empty HashMap so lookups and iteration still work when the constructor receives a
   * null map.
   */
  Map mAttributeMap = new HashMap();
  void setAttributeMap(Map pAttributeMap) { 
    mAttributeMap = pAttributeMap;
  }
  Map getAttributeMap() { return mAttributeMap; }

  Cube mDimensions;
  void setDimensions(Cube pDimensions) {
    mDimensions=pDimensions; 
  }
  public Cube getDimensions() { return mDimensions; }

  Cube mVariables;
  public void setVariables(Cube pVariables) {
    mVariables=pVariables;
  }
  public Cube getVariables() { return mVariables; }

  public SpaceMetaDataImpl(Cube pDimensions, 
                           Cube pVariables,
                           Map pAttributes)
  {
    setDimensions(pDimensions);
    setVariables(pVariables);
    // A non-null map is kept by reference, not copied, so later puts through setAttributeValue
    // also change the caller's map.
    if (pAttributes!=null) setAttributeMap(pAttributes);
  }
  public Object getAttributeValue(String pAttributeName)
    throws MDException
  {
    // Gives null for a name that has no entry.
    return getAttributeMap().get(pAttributeName);
  }
  void setAttributeValue(String pAttributeName,
                         Object pValue)
    throws MDException
  {
    getAttributeMap().put(pAttributeName,pValue);
  }
  public Iterator getAttributeNames()
    throws MDException
  {
    // Iterates the live key set, in the map's own order, which for the default HashMap is
    // unspecified.
    return getAttributeMap().keySet().iterator();
  }
  public Iterator getAttributes()
    throws MDException
  {
    return getAttributeMap().entrySet().iterator();
  }
}
