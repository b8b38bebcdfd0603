package atg.ui.reporting.viewer;

import atg.md.CellMetaData;
import atg.md.Cube;
import atg.md.CubeIterator;
import atg.md.CubeMetaData;
import atg.md.MDException;
import atg.md.MemberIndex;
import atg.reporting.chart.Chart;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * The ChartExporter class exports table data to different
 * formats such as .csv.
 */
public class ChartExporter {
  //----------------------------------------
  // class members
  //----------------------------------------
  static public String     CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/viewer/ChartExporter.java#2 $$Change: 651448 $";

  //----------------------------------------
  // csv specific members
  //----------------------------------------
  final static char DOUBLEQUOTE = '"';
  final static char COMMA       = ',';
  /**
   * Rows end with a bare carriage return, not "\r\n".
   */
  final static char CR          = '\r';

  //----------------------------------------
  // instance members
  //----------------------------------------
  /**
   * The export data.  Nothing is exported while it is null.
   */
  TableModel               mTableModel   = null;
  
  //----------------------------------------
  // constructor.
  //----------------------------------------
  /**
   * Constructor for an exporter.
   * @param pChart The chart
   * which holds the data to export.
   * Data is stored as columns and rows.
   */
  public ChartExporter(Chart pChart) {
    super();
    // One column per dimension, then per variable, of the first cube; one row per member
    // combination of each cube.
    try {
      CubeMetaData meta = pChart.getCube().getCubeMetaData();
      CellMetaData cellMeta = meta.getCellMetaData();
      int dims = meta.getNumDimensions();
      DefaultTableModel model = new DefaultTableModel();
      for (int i = 0; i < dims; i++)
        model.addColumn(meta.getDimensionMetaData(i).getDimensionName());
      for (int i = 0; i < cellMeta.getNumVariables(); i++)
        model.addColumn(cellMeta.getVariableMetaData(i).getVariableName());
      for (int c = 0; c < pChart.getCubes().size(); c++) {
        Cube cube = (Cube)pChart.getCubes().get(c);
        for (CubeIterator it = new CubeIterator(cube); it.hasNext();) {
          Object[] row = new Object[model.getColumnCount()];
          MemberIndex[] members = it.nextMembersIndex();
          for (int i = 0; i < dims; i++)
            row[i] = cube.getDimension(i).getMember(members[i].getMemberIndex());
          Object[] values = it.nextCell().getVariables();
          System.arraycopy(values, 0, row, dims, Math.min(values.length, row.length - dims));
          model.addRow(row);
        }
      }
      mTableModel = model;
    }
    catch (MDException e) {
      e.printStackTrace();
    }
  }

  /**
   * Exports the chart to a .csv file.
   * 
   * @exception IOException Thrown when a problem writing the file is encountered.
   */
  public void exportToCSVFormat(File pFile)
      throws IOException {
    
    try {
      // creates the file.
      pFile.createNewFile();      
      // FileWriter(File) writes in the platform default encoding.
      FileWriter fileWriter = new FileWriter(pFile);
      try {
        exportToCSVFormat(fileWriter);
      } finally {
        fileWriter.close();
      }
      
    } catch (IOException e) {
      throw e;
    }
  }
  
  /**
   * exports the chart data to csv format.
   * In csv format the cell data is separated by ','
   * and rows are separated by '\r'.
   * Cell data may be quoted as follows: "data",  in order to
   * escape any occurrence of a ',' or '"'.
   * @exception IOException Thrown when a problem writing the file is encountered.
   * 
   */
  public void exportToCSVFormat(FileWriter pWriter)
      throws IOException {
    // With no table model nothing is written, not even the header. A file created by
    // exportToCSVFormat(File) then stays empty.
    if (mTableModel == null) {
      return;
    }
    // The counts are read once, and both loops use these values.
    int rows = mTableModel.getRowCount();
    int cols = mTableModel.getColumnCount();
    // insert col names.
    for (int i = 0; i < cols; i++) {
      // A null column name becomes an empty cell. This keeps the header's cell count equal to each
      // data row's.
      String colName = mTableModel.getColumnName(i);
      if (colName == null) {
        colName = "";
      }
      pWriter.write(toCSVCellFormat(colName));
      // A comma goes only between cells, never after the last one. For example, three columns give
      // "a,b,c".
      if ((i < (cols - 1)))
        pWriter.write(COMMA);
    }
    // The header line is always ended, even when there are no rows.
    pWriter.write(CR);

    // insert data
    for (int i = 0; i < rows; i++) {
      for (int j = 0; j < cols; j++) {
        Object value = mTableModel.getValueAt(i, j);
        // A null value becomes an empty cell, and other values are written through toString().
        if (value == null) {
          value = "";
        }
        String data = toCSVCellFormat(value.toString());
        pWriter.write(data);
        if ((j < (cols - 1)))
          pWriter.write(COMMA);
      }
      pWriter.write(CR);
    }
  }
  
  /**
   * Forms cell data that should be written such
   * that a ',' or '"' in the cell does not break
   * the output file's column delimiting.
   * @param pIn the string to format
   *
   * @return the string with additional formatting.
   */
  private String toCSVCellFormat(String pIn) {

    // Only a comma or a double quote triggers quoting, and such a cell is wrapped in quotes. For
    // example, a"b,c becomes "a""b,c". A null pIn throws, so callers replace nulls first.
    boolean   hasComma     = ((pIn.indexOf(COMMA) != -1) ? true : false);
    boolean   hasQuote     = ((pIn.indexOf('"') != -1) ? true : false);
    final int fudge        = 4;

    // if it does not have a comma or quote
    // then just return it.
    if ((!hasQuote) && (!hasComma)) {
      return (pIn);
    }

    // Doubling every character is the worst case, and fudge leaves room for the two surrounding
    // quotes. For example, length 5 reserves 14 characters.
    StringBuffer b = new StringBuffer(pIn.length() * 2 + fudge);

    b.append(DOUBLEQUOTE);

    // does it have a quote?
    if (hasQuote) {

      // step through char by char and double
      // up the quotes
      for (int i = 0; i < pIn.length(); i++) {
        char c = pIn.charAt(i);
        if (c == DOUBLEQUOTE)
          b.append(DOUBLEQUOTE);
        b.append(c);

      }
    } else {
      b.append(pIn);
    }

    b.append(DOUBLEQUOTE);
    return b.toString();
  }
}
