/*
 * Checks the table models that combine Swing TableModels: joins on named column pairs in four
 * styles, a left outer join, an outer union, a cartesian product, a column projection and a sort.
 * Each case builds small DefaultTableModels, wraps them, and compares the wrapper's text: a header
 * line of column names, then one comma-separated line per row with null for a missing cell.
 */
package atg.reporting.table;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.junit.Test;

/** The table model algebra over the small tables of the classes' main methods. */
public class TableModelsTest {

  static DefaultTableModel table(String[] pHeader, String[][] pRows) {
    DefaultTableModel t = new DefaultTableModel();
    // setDataVector takes the rows first, then the column names.
    t.setDataVector(pRows, pHeader);
    return t;
  }

  /**
   * Join columns are paired by name: A and B of the left table with A and B of the right one.
   */
  static Map onAB() {
    Map m = new HashMap();
    m.put("A", "A");
    m.put("B", "B");
    return m;
  }

  /** The rows of a model, sorted, so joins whose unmatched-row order is unspecified compare. */
  static String sortedRows(TableModel pModel) {
    // TableModelUtils.toString puts the header on the first line; it stays in place and only the
    // data lines are sorted.
    String[] lines = TableModelUtils.toString(pModel).split("\n");
    String[] rows = Arrays.copyOfRange(lines, 1, lines.length);
    Arrays.sort(rows);
    return lines[0] + "\n" + String.join("\n", rows);
  }

  static final String[] H1 = {"A", "B", "C"};
  static final String[][] D1 = {{"a", "a", "c"}, {"a", "b", "d"}, {"b", "a", "e"}, {"b", "b", "f"}};
  static final String[] H2 = {"D", "A", "B", "E"};
  static final String[][] D2 = {{"g", "a", "a", "l"}, {"h", "a", "a", "m"}, {"i", "a", "b", "n"},
                                {"j", "b", "b", "o"}, {"k", "b", "c", "p"}};

  @Test
  public void joins() {
    TableModel left = table(H1, D1), right = table(H2, D2);
    // Left keys (a,a) match right rows g and h, (a,b) matches i, and (b,b) matches j; left (b,a)
    // and right (b,c) have no partner. Join columns appear once, then C, then the right table's D
    // and E.
    String matched = "a, a, c, g, l\na, a, c, h, m\na, b, d, i, n\nb, b, f, j, o";
    assertEquals("A, B, C, D, E\n" + matched,
                 new JoinTableModel(left, right, onAB(), JoinStyle.getInner()).toString());
    // Left outer keeps the unmatched left row with null in D and E.
    assertEquals("A, B, C, D, E\n" + "a, a, c, g, l\na, a, c, h, m\na, b, d, i, n\nb, a, e, null, null\nb, b, f, j, o",
                 sortedRows(new JoinTableModel(left, right, onAB(), JoinStyle.getLeftOuter())));
    // Right outer adds the unmatched right row, its A and B taken from the right row and C null.
    assertEquals("A, B, C, D, E\n" + matched + "\nb, c, null, k, p",
                 sortedRows(new JoinTableModel(left, right, onAB(), JoinStyle.getRightOuter())));
    assertEquals("A, B, C, D, E\n" + "a, a, c, g, l\na, a, c, h, m\na, b, d, i, n\nb, a, e, null, null\nb, b, f, j, o\nb, c, null, k, p",
                 sortedRows(new JoinTableModel(left, right, onAB(), JoinStyle.getFullOuter())));
    // the inverse: the right table drives
    assertEquals("D, A, B, E, C\ng, a, a, l, c\nh, a, a, m, c\ni, a, b, n, d\nj, b, b, o, f\nk, b, c, p, null",
                 sortedRows(new JoinTableModel(right, left, onAB(), JoinStyle.getLeftOuter())));
    // keys (a, b) and (b, E) differ but hash alike: no match, and the right row stays unmatched
    assertEquals("A, B, C, D, E\na, b, x, null, null\nb, E, null, y, z",
                 sortedRows(new JoinTableModel(table(H1, new String[][] {{"a", "b", "x"}}),
                   table(H2, new String[][] {{"y", "b", "E", "z"}}), onAB(), JoinStyle.getFullOuter())));
  }

  @Test
  public void leftOuterJoin() {
    TableModel left = table(H1, new String[][] {{"1", "2", "3"}, {"4", "5", "6"}, {"22", "23", "24"}});
    TableModel right = table(H2, new String[][] {{"22", "1", "2", "3"}, {"23", "4", "5", "4"}, {"10", "11", "12", "13"}});
    // Right row (22,1,2,3) has A=1, B=2 and joins left row 1,2,3, giving D=22, E=3; (23,4,5,4)
    // joins 4,5,6; left row 22,23,24 and right row 10,11,12,13 find no match.
    assertEquals("A, B, C, D, E\n1, 2, 3, 22, 3\n4, 5, 6, 23, 4\n22, 23, 24, null, null",
                 new LeftOuterJoinTableModel(left, right, onAB()).toString());
    // With a null column map nothing is joined: all four right columns, A and B again among them,
    // are appended and every row gets nulls there.
    assertEquals("A, B, C, D, A, B, E\n1, 2, 3, null, null, null, null\n4, 5, 6, null, null, null, null\n22, 23, 24, null, null, null, null",
                 new LeftOuterJoinTableModel(left, right, null).toString());
  }

  @Test
  public void outerUnionProductProjectionSort() {
    TableModel left = table(H1, new String[][] {{"1", "2", "3"}, {"4", "5", "6"}});
    TableModel right = table(H2, new String[][] {{"10", "11", "12", "13"}});
    // The right row of the union puts its A and B in the mapped left columns, leaves C null, and
    // keeps 10 and 13 in D and E.
    assertEquals("A, B, C, D, E\n1, 2, 3, null, null\n4, 5, 6, null, null\n11, 12, null, 10, 13",
                 new OuterUnionAllTableModel(left, right, onAB()).toString());

    TableModel t1 = table(new String[] {"A", "B"}, new String[][] {{"1", "2"}, {"3", "4"}});
    TableModel t2 = table(new String[] {"C", "D"}, new String[][] {{"11", "22"}, {"33", "44"}});
    // Every left row pairs with every right row, left rows outermost, so 2 x 2 gives four rows.
    assertEquals("A, B, C, D\n1, 2, 11, 22\n1, 2, 33, 44\n3, 4, 11, 22\n3, 4, 33, 44",
                 new ProductTableModel(t1, t2).toString());

    // Keeps only column A, rows in their original order.
    assertEquals("A\n1\n4", new ProjectionTableModel(left, new String[] {"A"}).toString());

    TableModel t = table(new String[] {"A"}, new String[][] {{"3"}, {"2"}, {"4"}, {"1"}});
    Comparator asc = new Comparator() {
      public int compare(Object p1, Object p2) { return ((String) p1).compareTo((String) p2); }
    };
    // Sorts by column 0 with the given Comparator, which compares the cells as Strings; the
    // reversed Comparator gives descending order.
    assertEquals("A\n1\n2\n3\n4", new SortedTableModel(t, asc, 0).toString());
    assertEquals("A\n4\n3\n2\n1", new SortedTableModel(t, java.util.Collections.reverseOrder(asc), 0).toString());
  }
}
