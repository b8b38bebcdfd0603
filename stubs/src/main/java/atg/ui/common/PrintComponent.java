// Stand-in for the client framework's PrintComponent: prints a component (scaled to the page) through the
// JDK's print dialog.
package atg.ui.common;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import javax.swing.JComponent;

public class PrintComponent {
  public static void printComponent(final JComponent pComponent, int pOptions) {
    PrinterJob job = PrinterJob.getPrinterJob();
    job.setPrintable(new Printable() {
      public int print(Graphics g, PageFormat f, int page) {
        if (page > 0) return NO_SUCH_PAGE;
        Graphics2D g2 = (Graphics2D) g;
        g2.translate(f.getImageableX(), f.getImageableY());
        double s = Math.min(1, Math.min(f.getImageableWidth() / Math.max(1, pComponent.getWidth()), f.getImageableHeight() / Math.max(1, pComponent.getHeight())));
        g2.scale(s, s);
        pComponent.printAll(g2);
        return PAGE_EXISTS;
      }
    });
    if (job.printDialog()) {
      try { job.print(); }
      catch (java.awt.print.PrinterException e) { DevOptionPane.showMessageDialog(pComponent, e.getMessage()); }
    }
  }
}
