/*
 * Defines the string keys for configuration properties and attributes, two connection-method
 * codes, and the metadata for two fixed cubes. Each cube has one dimension and a cell of named
 * variables. The cube getter first builds the cell metadata through its own getter, then wraps it
 * in cube metadata. Both results are cached in public static fields. A static block builds both
 * cubes when the class loads; if that fails, the fields stay null and the next getter call tries
 * again.
 */
package atg.reporting.service.md;

import atg.md.CellMetaData;
import atg.md.CubeMetaData;
import atg.md.DimensionMetaData;
import atg.md.MDException;
import atg.md.VariableMetaData;

/**
 * This class is a container for the Constants used in DatasetSpace.
 */
public class DatasetSpaceConstants {
  //-------------------------------------
  /**
   * Revision information.
   */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/service/md/DatasetSpaceConstants.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Configuration properties.
  //-------------------------------------
  public static final String PROPERTY_COMMITONPROJECT = "atg.reporting.service.md.commitonproject";
  public static final String PROPERTY_CONNECTIONMETHOD = "atg.reporting.service.md.connectionmethod";
  public static final String PROPERTY_DATASOURCEINFO = "atg.reporting.service.md.datasourceinfo";
  public static final String PROPERTY_ADAPTERMAP = "atg.reporting.service.md.adaptermap";
  public static final String PROPERTY_SUPPORTEDGROUPBYCOLUMNALIAS = "atg.reporting.service.md.supportedgroupbycolumnalias";
  public static final String PROPERTY_DATEFORMAT = "atg.reporting.service.md.dateformat";
  public static final String PROPERTY_NAMERESOLVER = "atg.reporting.service.md.nameresolver";

  //-------------------------------------
  // Attributes.
  //-------------------------------------
  public static final String ATTRIBUTE_DATASOURCEINFO = "atg.reporting.service.md.datasourceinfo";
  /**
   * Each attribute key that has a property counterpart uses the same string value, so a property
   * key and its attribute key cannot be told apart by value.
   */
  public static final String ATTRIBUTE_CONNECTIONMETHOD = "atg.reporting.service.md.connectionmethod";
  public static final String ATTRIBUTE_COMMITONPROJECT = "atg.reporting.service.md.commitonproject";
  public static final String ATTRIBUTE_DATASET = "atg.reporting.service.md.dataset";
  public static final String ATTRIBUTE_EXPRESSIONBUILDER = "atg.reporting.service.md.expressionbuilder";
  public static final String ATTRIBUTE_DATASOURCENAME = "atg.reporting.service.md.datasourcename";
  public static final String ATTRIBUTE_DATEFORMAT = "atg.reporting.service.md.dateformat";
  public static final String ATTRIBUTE_NAMERESOLVER = "atg.reporting.service.md.nameresolver";


  //---------------------------------------
  // Connection methods.
  //---------------------------------------
  public static final int CONNECT_DRIVERMGR = 0;
  /**
   * The two connection-method codes, 0 and 1; no other code is defined here.
   */
  public static final int CONNECT_DATASOURCE = 1;

  //-------------------------------------
  // Dimension CubeMetaData Constants
  //-------------------------------------
  public static String DIMENSIONCUBEMETADATA_NAME = "atg.reporting.service.md.dimensioncubemetadata";
  /**
   * These names are public and not final. Reassigning one after the metadata is built does not
   * change the names already passed to the cached objects.
   */
  public static String DIMENSIONCUBEMETADATA_DIMDIMNAME = "atg.reporting.service.md.dimensioncubemetadata.dimdimname";
  public static String DIMENSIONCUBEMETADATA_NAMEVARNAME = "atg.reporting.service.md.dimensioncubemetadata.namevarname";
  public static String DIMENSIONCUBEMETADATA_TYPEVARNAME = "atg.reporting.service.md.dimensioncubemetadata.typevarname";
  public static String DIMENSIONCUBEMETADATA_TABLEVARNAME = "atg.reporting.service.md.dimensioncubemetadata.tablevarname";
  public static String DIMENSIONCUBEMETADATA_COLUMNVARNAME = "atg.reporting.service.md.dimensioncubemetadata.columnvarname";
  public static String DIMENSIONCUBEMETADATA_DISPLAYVARNAME = "atg.reporting.service.md.dimensioncubemetadata.displayvarname";
  public static String DIMENSIONCUBEMETADATA_COMPONENTNAME = "atg.reporting.service.md.dimensioncubemetadata.componentname";
  public static String DIMENSIONCUBEMETADATA_DESCRIPTORNAME = "atg.reporting.service.md.dimensioncubemetadata.descriptorname";

  /**
   * Both caches stay null until the getters below fill them, or while building keeps failing.
   */
  public static CubeMetaData DIMENSIONCUBEMETADATA = null;
  public static CellMetaData DIMENSIONCUBECELLMETADATA = null;

  /**
   * Builds the seven-variable cell metadata only on the first call and returns the cached instance
   * after that. The array order sets each variable's position: name 0, type 1, table 2, column 3,
   * display 4, component 5, descriptor 6. Code that reads cells by index depends on this order.
   */
  static CellMetaData getSpaceMetaDataDimensionCubeCellMetaData() throws MDException {
    if (DIMENSIONCUBECELLMETADATA == null) {
      VariableMetaData[] vMetaDatas = new VariableMetaData[7];
      VariableMetaDataImpl vCurMetaData = null;
      // The null second argument is passed unchanged to every variable constructor here.
      vCurMetaData = new VariableMetaDataImpl(DIMENSIONCUBEMETADATA_NAMEVARNAME, null);
      vMetaDatas[0] = vCurMetaData;
      vCurMetaData = new VariableMetaDataImpl(DIMENSIONCUBEMETADATA_TYPEVARNAME, null);
      vMetaDatas[1] = vCurMetaData;
      vCurMetaData = new VariableMetaDataImpl(DIMENSIONCUBEMETADATA_TABLEVARNAME, null);
      vMetaDatas[2] = vCurMetaData;
      vCurMetaData = new VariableMetaDataImpl(DIMENSIONCUBEMETADATA_COLUMNVARNAME, null);
      vMetaDatas[3] = vCurMetaData;
      vCurMetaData = new VariableMetaDataImpl(DIMENSIONCUBEMETADATA_DISPLAYVARNAME, null);
      vMetaDatas[4] = vCurMetaData;
      vCurMetaData = new VariableMetaDataImpl(DIMENSIONCUBEMETADATA_COMPONENTNAME, null);
      vMetaDatas[5] = vCurMetaData;
      vCurMetaData = new VariableMetaDataImpl(DIMENSIONCUBEMETADATA_DESCRIPTORNAME, null);
      vMetaDatas[6] = vCurMetaData;
      // The cache is assigned only after all seven slots are filled, so a constructor that throws
      // leaves the field null and the next call rebuilds it.
      DIMENSIONCUBECELLMETADATA = new CellMetaDataImpl(vMetaDatas);
    }
    return DIMENSIONCUBECELLMETADATA;
  }

  /**
   * Builds a cube with one dimension, named by DIMENSIONCUBEMETADATA_DIMDIMNAME, whose cell is the
   * cached instance from getSpaceMetaDataDimensionCubeCellMetaData. The cube and that getter
   * therefore share one CellMetaData object.
   */
  static CubeMetaData getSpaceMetaDataDimensionCubeMetaData() throws MDException {
    if (DIMENSIONCUBEMETADATA == null) {
      DimensionMetaData[] dMetaDatas = new DimensionMetaData[1];
      DimensionMetaDataImpl dMetaData = null;
      dMetaData = new DimensionMetaDataImpl(DIMENSIONCUBEMETADATA_DIMDIMNAME, null);
      dMetaDatas[0] = dMetaData;
      DIMENSIONCUBEMETADATA = new CubeMetaDataImpl(dMetaDatas, getSpaceMetaDataDimensionCubeCellMetaData());
    }
    return DIMENSIONCUBEMETADATA;
  }

  //-------------------------------------
  // VariableCube CubeMetaData Constants
  //-------------------------------------
  public static String VARIABLECUBEMETADATA_NAME = "atg.reporting.service.md.variablecubemetadata";
  public static String VARIABLECUBEMETADATA_VARDIMNAME = "atg.reporting.service.md.variablecubemetadata.vardimname";
  public static String VARIABLECUBEMETADATA_NAMEVARNAME = "atg.reporting.service.md.variablecubemetadata.namevarname";
  public static String VARIABLECUBEMETADATA_TYPEVARNAME = "atg.reporting.service.md.variablecubemetadata.typevarname";
  public static String VARIABLECUBEMETADATA_TABLEVARNAME = "atg.reporting.service.md.variablecubemetadata.tablevarname";
  public static String VARIABLECUBEMETADATA_COLUMNVARNAME = "atg.reporting.service.md.variablecubemetadata.columnvarname";
  public static String VARIABLECUBEMETADATA_DISPLAYVARNAME = "atg.reporting.service.md.variablecubemetadata.displayvarname";

  /**
   * These fields must stay declared above the static block. Static initializers run in text order,
   * so an "= null" placed after the block would erase the metadata the block just built.
   */
  public static CubeMetaData VARIABLECUBEMETADATA = null;
  public static CellMetaData VARIABLECUBECELLMETADATA = null;

  static {
    // The variable cube is built first, in the same try. If it throws, the dimension cube is
    // skipped here and is built on the first call to its getter.
    try {
      getSpaceMetaDataVariableCubeMetaData();
      getSpaceMetaDataDimensionCubeMetaData();
    } catch (Exception e) {
      // The exception is only printed, so class loading still succeeds even when the metadata
      // could not be built.
      System.err.println(e);
    }
  }//static

  /**
   * The same pattern as the dimension cell, with five variables: name 0, type 1, table 2, column
   * 3, display 4. It has no component or descriptor variables.
   */
  static CellMetaData getSpaceMetaDataVariableCubeCellMetaData() throws MDException {
    if (VARIABLECUBECELLMETADATA == null) {
      VariableMetaData[] vMetaDatas = new VariableMetaData[5];
      VariableMetaDataImpl vCurMetaData = null;
      vCurMetaData = new VariableMetaDataImpl(VARIABLECUBEMETADATA_NAMEVARNAME, null);
      vMetaDatas[0] = vCurMetaData;
      vCurMetaData = new VariableMetaDataImpl(VARIABLECUBEMETADATA_TYPEVARNAME, null);
      vMetaDatas[1] = vCurMetaData;
      vCurMetaData = new VariableMetaDataImpl(VARIABLECUBEMETADATA_TABLEVARNAME, null);
      vMetaDatas[2] = vCurMetaData;
      vCurMetaData = new VariableMetaDataImpl(VARIABLECUBEMETADATA_COLUMNVARNAME, null);
      vMetaDatas[3] = vCurMetaData;
      vCurMetaData = new VariableMetaDataImpl(VARIABLECUBEMETADATA_DISPLAYVARNAME, null);
      vMetaDatas[4] = vCurMetaData;
      VARIABLECUBECELLMETADATA = new CellMetaDataImpl(vMetaDatas);
    }
    return VARIABLECUBECELLMETADATA;
  }

  /**
   * Builds a cube with one dimension, named by VARIABLECUBEMETADATA_VARDIMNAME, around the cached
   * variable cell metadata. It is built once and returned from the cache after that.
   */
  static CubeMetaData getSpaceMetaDataVariableCubeMetaData() throws MDException {
    if (VARIABLECUBEMETADATA == null) {
      DimensionMetaData[] dMetaDatas = new DimensionMetaData[1];
      DimensionMetaDataImpl dMetaData = null;
      dMetaData = new DimensionMetaDataImpl(VARIABLECUBEMETADATA_VARDIMNAME, null);
      dMetaDatas[0] = dMetaData;
      VARIABLECUBEMETADATA = new CubeMetaDataImpl(dMetaDatas, getSpaceMetaDataVariableCubeCellMetaData());
    }
    return VARIABLECUBEMETADATA;
  }


}//class
