/*
 * Fixes the join style of the inherited join model to left outer, so each left row appears at
 * least once and unmatched right columns are null. The constructor taking tables builds the joined
 * rows at once. The empty constructor only sets the style, so the tables and a mapping must be set
 * and initialize() called before use. main prints sample joins.
 */
package atg.reporting.table;

import java.util.HashMap;
import java.util.Map;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
  A JoinTableModel which always uses the left outer join style.
**/

public class LeftOuterJoinTableModel
  extends JoinTableModel
{
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/table/LeftOuterJoinTableModel.java#2 $$Change: 651448 $";


  //-------------------------------------
  public LeftOuterJoinTableModel() {
    super();
    // The mapping must also be set before initialize(), since initialize() calls size() on it.
    setJoinStyle( JoinStyle.getLeftOuter() );
  }

  //-------------------------------------
  public LeftOuterJoinTableModel(TableModel pLeft, TableModel pRight,
                                 Map pEquiJoinMapping) 
  {
    // The style must go through super because the parent constructor runs initialize(), which
    // builds the rows. A style set after super would come too late.
    super(pLeft,pRight,pEquiJoinMapping,JoinStyle.getLeftOuter());
  }

  //-------------------------------------
  /**
    Prints sample left outer joins of two small tables.
  **/

  public static void main(String[] pArgs) {
    DefaultTableModel left = new DefaultTableModel();
    DefaultTableModel right = new DefaultTableModel();


    String[] data1header = new String[] {"A", "B", "C"};
    String [][] data1 = new String[][] {
      { "1", "2", "3" }, 
      { "4", "5", "6" }, 
      { "7", "8", "9" },
      { "11", "12", "13" },
      { "15", "16", "17" },
      { "19", "20", "21" },
      { "22", "23", "24" },
      { "25", "26", "27" }
    };

    String[] data2header = new String[] {"D", "A", "B", "E"};
    String [][] data2 = new String[][] {
      { "22", "1", "2", "3" },
      { "23", "4", "5", "4" },
      { "24", "7", "8", "5" },
      { "10", "11", "12", "13" },
      { "14", "15", "16", "17" },
      { "18", "19", "20", "21" }
    };

    Map equiJoinMapping = new HashMap();
    equiJoinMapping.put("A", "A");
    equiJoinMapping.put("B", "B");

    left.setDataVector(data1, data1header);
    right.setDataVector(data2, data2header);

    System.out.println ( "Printing Table Model:" );
    // Yields columns A, B, C, D, E (3 + 4 - 2 merged). The left rows 22,23 and 25,26 have no
    // match, so D and E are null.
    System.out.println (new LeftOuterJoinTableModel(left, right,
                                                    equiJoinMapping));
    System.out.println ( "\nPrinting Inverse Table Model:" );
    System.out.println (new LeftOuterJoinTableModel(right, left,
                                                    equiJoinMapping));

    System.out.println ( "\nPrinting Join Without Mapping:" );
    // The null mapping becomes an empty map, so there are no key columns and no right bucket. Each
    // left row appears once, with all four right columns null.
    System.out.println (new LeftOuterJoinTableModel(left, right, null));

    System.out.println ( "\nPrinting Table Model With Multiple Matching Right Rows:" );
    // This row matches a left row that already matches another right row
    right.addRow(new String[] {"22", "11", "12", "23"});
    // The left row 11,12,13 now yields two joined rows.
    System.out.println (new LeftOuterJoinTableModel(left, right, 
                                                    equiJoinMapping));

  }


} // End of LeftOuterJoinTableModel
