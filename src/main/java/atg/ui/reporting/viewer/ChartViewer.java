package atg.ui.reporting.viewer;

import atg.reporting.chart.Chart;
import atg.reporting.chart.ChartData;
import atg.service.registry.RegistryException;
import atg.ui.common.FontUtilities;
import atg.ui.common.HeaderFooterFormat;
import atg.ui.common.UIUtilities;
import atg.ui.common.model.ProjectModel;
import atg.ui.reporting.ChartTask;
import atg.ui.reporting.model.ReportingTreeObject;

import java.awt.BorderLayout;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * <p>
 * The ChartViewer is a panel that holds the reporting object of a chart.</p>
 */
public class ChartViewer extends JPanel
{

  // class members
  public static String   CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/reporting/viewer/ChartViewer.java#2 $$Change: 651448 $";
  // instance members
  ProjectModel     mProjectModel;

  /**
   * This is created empty in the constructor and emptied by refresh().
   */
  Map mChartsCache;

  ReportingTreeObject mReportingTreeObject;


  /**
   * Constructs a default viewer.
   */
  public ChartViewer() {
    // Starts without a project model. One can be set later through setProjectModel.
    this(null);
  }

  /**
   * Constructs a viewer.
   */
  public ChartViewer(ProjectModel pModel) {
    setProjectModel(pModel);
    setLayout(new BorderLayout());
    // The font is looked up by its registered name "defaultFont".
    setFont(FontUtilities.getRegisteredFont("defaultFont"));

    mChartsCache=new HashMap();
  }
  

  /**
   * Getter for the project model.
   *
   * @return the current project model.
   * @see #setProjectModel
   */
  public ProjectModel getProjectModel() {
    return ( mProjectModel );
  }
  
  /**
   * Setter for the project model.
   *
   * @param pProjectModel the new project model to set.
   * @see #getProjectModel
   */
  public void setProjectModel( ProjectModel pProjectModel ) {
    mProjectModel = pProjectModel;
  }

 /**
   * Getter for the current chart.
   *
   * @return the current chart.
   */
  public Chart getChart() {
    if (mReportingTreeObject == null)
      return null;
    // Read from the chart registry once per pathname, until refresh().
    String pathname = mReportingTreeObject.getPathname();
    Chart chart = (Chart) mChartsCache.get(pathname);
    if (chart == null) {
      try {
        ChartData data = (ChartData) mProjectModel.getRegistryClient().getItem(ChartTask.CHART_REGISTRY, pathname);
        if (data != null) {
          chart = new Chart(data.getChartMetaData(), data.getCubes());
          chart.setPathname(pathname);
          chart.setChartDescriptor(mReportingTreeObject.getDescriptor());
          mChartsCache.put(pathname, chart);
        }
      }
      catch (RegistryException re) {
        re.printStackTrace();
      }
    }
    return chart;
  }
  

  public void printChart() {
    HeaderFooterFormat pf = new HeaderFooterFormat(null,true);
    Printable pc = null;

    if (pc == null) return;

    PrinterJob printJob = PrinterJob.getPrinterJob();

    printJob.setPrintable(pc,pf);

    if (printJob.printDialog()) {
      try{
        printJob.print();
      }
      catch( Exception pe ){
        pe.printStackTrace();
      }
    }
  }

  /**
   * Sets the reporting object of the chart, showing the busy state meanwhile.
   */
  public void setChart( ReportingTreeObject pReportingObject )
    throws IOException {
    // endBusyOperation sits in finally, so the busy state ends even when setChartObject throws.
    UIUtilities.startBusyOperation(this);
    try {
      setChartObject( pReportingObject );
    }
    finally {
      UIUtilities.endBusyOperation(this);
    }

  }

  
  public boolean containsData() {
   return (getChart() != null);    
  }
  
  /**
   * clears the chart. Nothing is displayed.
   */
  public void clearChart() {
    // This drops the reporting object and its table. The revalidate and repaint then make the panel redraw.
    setChartObject( null );


    // repaint
    revalidate();
    repaint();
  }
  
  /**
   * This only empties the chart cache and does not repaint.
   */
  public void refresh() {
    mChartsCache.clear();    
  }
  
  void setChartObject( ReportingTreeObject pReportingObject ) {
    mReportingTreeObject = pReportingObject;
    // The chart's data is shown as a table, one row per member combination.
    removeAll();
    Chart chart = getChart();
    if (chart != null)
      add(new JScrollPane(new JTable(new ChartExporter(chart).mTableModel)), BorderLayout.CENTER);
  }

  public ReportingTreeObject getReportObject() {
    return mReportingTreeObject;
  }

}
