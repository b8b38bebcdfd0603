package atg.ui.reporting;

import atg.dms.registry.MessageType;
import atg.reporting.dataset.DatasetMapping;
import atg.reporting.dataset.Mapper;
import atg.ui.common.DevApp;
import atg.ui.common.model.ProjectModel;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * This class provides a method to return a String description of a Mapper for
 * use with the user interface.
 */
public class MapperUIInfo {

  //-------------------------------------
  /** Class version string. */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/MapperUIInfo.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Member Variables
  //-------------------------------------
  
  /** Indent for the mapper description. */
  private int mIndent = 0;
  
  //-------------------------------------
  // Public Methods
  //-------------------------------------

  /**
   * Returns a String description of the specified mapper for display in the
   * user interface.
   * @param pMapper a Mapper to describe.
   * @return a String description of the mapper.
   */
  public synchronized String getMapperInfo(Mapper pMapper) {
    // Synchronized because the indentation lives in the mIndent field, which addLine reads. Each
    // step below sets it before adding lines, so concurrent calls on one instance would mix their
    // indents.
    String info = ReportingResources.getString("mapperInfoA");
    String extra = "";
    // Decided once up front. Without a data source the extra-mappings section is dropped, and the
    // mapperInfoExtraB note ends the text instead.
    boolean hasAccess = (pMapper.getDataSource() != null);
    mIndent = 4;
    // The blank line after the header gets no indentation, since addCR never calls indent.
    info = addCR(info);
    Map acceptingMap = pMapper.getAcceptingData();
    // A null accepting map yields the single mapperInfoAllB line, while an empty map yields no
    // context lines at all.
    if (acceptingMap != null) {
      Iterator iterator = acceptingMap.keySet().iterator();
      while (iterator.hasNext()) {
        String context = (String) iterator.next();
        String mess = context;
        mIndent = 4;
        info = addLine(info, 
          ReportingResources.getString("mapperInfoContext") + mess);
        // Each value must be a Vector of String names. An empty Vector on a writable mapper is
        // shown as the mapperInfoAll line.
        Vector vector = (Vector) acceptingMap.get(context);
        mIndent = 8;
        for (int i = 0; i < vector.size(); i++) {
          String name = (String) vector.get(i);
          // Only names under the "jms" context are replaced by message type display names. A null
          // name is appended as the text "null".
          if (context.equals("jms") && name != null) {
            name = getMessageName(name);
          }
          info = addLine(info, name);
        }
        if (vector.isEmpty() && (!pMapper.isReadOnly())) {
          info = addLine(info, ReportingResources.getString("mapperInfoAll"));
        }
      }
    } else {
      info = addLine(info, ReportingResources.getString("mapperInfoAllB"));
    }
    mIndent = 0;
    Object[] params;
    if (pMapper.isReadOnly()) {
      params = new Object[]{pMapper.getDataSource()};
      String temp = ReportingResources.getString("mapperInfoPool");
      info = addLine(info, MessageFormat.format(temp, params));
    } else {
      // Placeholder order for the pool patterns is {0} base table, {1} data source, {2} data
      // listener and {3} transaction manager. In the read-only branch {0} is the data source.
      params = new Object[] {pMapper.getBaseTableName(), pMapper.getDataSource(),
        pMapper.getDataListenerName(),
        pMapper.getTransactionManager()};
      if (pMapper.getDataSource() != null) {
        String temp = ReportingResources.getString("mapperInfoPoolB");
        info = addLine(info, MessageFormat.format(temp, params));
      } else {
        String temp = ReportingResources.getString("mapperInfoPoolC");
        info = addLine(info, MessageFormat.format(temp, params));
      }
    }
    // Primary mappings that have a property get full detail. Other visible ones go into extra,
    // each indented 4 with its type in parentheses.
    DatasetMapping[] mappings = pMapper.getMappings();
    for (int x = 0; x < mappings.length; x++) {
      if (mappings[x].hasProperty() && mappings[x].isPrimary()) {
        mIndent = 4;
        info = addLine(info, mappings[x].getDisplayName());
        mIndent = 8;
        info = addLine(info, 
          ReportingResources.getString("mapperInfoProperty") + 
          mappings[x].getPropertyName());
        if (mappings[x].getColumnName() != null) {
          info = addLine(info, ReportingResources.getString("mapperInfoColumn") + 
                         mappings[x].getColumnName());
        }
        info = addLine(info, ReportingResources.getString("mapperInfoType") + 
                       mappings[x].getType());
      } else if (mappings[x].isVisible()) {
        mIndent = 4;
        extra = addLine(extra, mappings[x].getDisplayName() + " (" + 
                        mappings[x].getType() + ")"); 
      }
    }
    if (hasAccess && (extra.length() > 0)) {
      mIndent = 0;
      info = addCR(info);
      info = addLine(info, ReportingResources.getString("mapperInfoExtra"));
      // extra already holds its own indentation and newlines, so it is appended unchanged.
      info = info + extra;
    }
    if (!hasAccess) {
      mIndent = 0;
      info = addCR(info);
      info = addLine(info, ReportingResources.getString("mapperInfoExtraB"));
    }
    return info;
  }

  /**
   * Falls back to the raw name when the messaging client knows no such message type.
   */
  String getMessageName(String pName) {
    ProjectModel model = DevApp.getGlobalApp().getProjectModel();
    MessageType type = model.getMessagingClient().getMessageType(pName);
    if (type != null)
      return type.getDisplayName();
    return pName;
  }
  

  //-------------------------------------
  // Private Methods
  //-------------------------------------

  /**
   * Adds a line to the specified String.
   * @param pString a String
   * @param pLine a line to add to the String
   * @return a String with the line added.
   */
  private String addLine (String pString, String pLine) {
    // The indentation comes from mIndent at the time of the call, so set mIndent before calling.
    pString = indent(pString);
    pString = pString + pLine + "\n";
    return pString;
  }

  /**
   * Adds a newline to the specified String.
   * @param pString a String.
   * @return the String with the newline added.
   */
  private String addCR(String pString) {
    return pString + "\n";
  }

  /**
   * Appends the current indentation to the specified String.
   * @param pString a String.
   * @return the String followed by the indentation.
   */
  private String indent(String pString) {
    for (int i = 0; i < mIndent; i++) {
      pString = pString + " ";
    }
    return pString;
  }
}
