// Stand-in for the client framework's UIUtilities: icons from the class path (a blank 16x16 icon for a
// missing one), busy cursors, dialog placement, layout helpers, printing a component to a JPEG file.
package atg.ui.common;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Window;
import java.awt.image.BufferedImage;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public class UIUtilities {
  public static ImageIcon loadImageIcon(String pPath) {
    if (pPath != null && pPath.length() > 0) {
      java.net.URL url = UIUtilities.class.getResource(pPath.startsWith("/") ? pPath : "/" + pPath);
      if (url != null) return new ImageIcon(url);
    }
    return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
  }
  public static void startBusyOperation(Object pComponent) {
    if (pComponent instanceof Component) ((Component) pComponent).setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  }
  public static void endBusyOperation(Object pComponent) {
    if (pComponent instanceof Component) ((Component) pComponent).setCursor(Cursor.getDefaultCursor());
  }
  public static Frame getFrameAncestor(Object pComponent) {
    if (pComponent instanceof Component) {
      Window w = pComponent instanceof Window ? (Window) pComponent : SwingUtilities.getWindowAncestor((Component) pComponent);
      while (w != null && !(w instanceof Frame)) w = w.getOwner();
      if (w != null) return (Frame) w;
    }
    return DevApp.getMainFrame();
  }
  public static void positionDialog(Window pDialog) { pDialog.setLocationRelativeTo(pDialog.getOwner()); }
  public static void positionDialog(Frame pParent, Window pDialog) { pDialog.setLocationRelativeTo(pParent); }
  /** A cell at (pX, pY) spanning pWidth x pHeight, with pWeight as both weights and the given fill. */
  public static GridBagConstraints createGridBagConstraints(int pX, int pY, int pWidth, int pHeight, double pWeight, int pFill) {
    return new GridBagConstraints(pX, pY, pWidth, pHeight, pWeight, pWeight, GridBagConstraints.CENTER, pFill, new Insets(2, 2, 2, 2), 0, 0);
  }
  public static Border createGeneralPaneBorder() { return BorderFactory.createEmptyBorder(8, 8, 8, 8); }
  /** Colors are written "r,g,b" or "#rrggbb". */
  public static Color parseEncodedColor(String pValue) {
    String v = pValue.trim();
    if (v.startsWith("#")) return new Color(Integer.parseInt(v.substring(1), 16));
    String[] p = v.split(",");
    return new Color(parseInt(p[0]), parseInt(p[1]), parseInt(p[2]));
  }
  public static int parseInt(String pValue) {
    try { return Integer.parseInt(pValue.trim()); }
    catch (NumberFormatException e) { return 0; }
  }
  /** Asks for a file name (pDirectory/pFile proposed) and writes the component there as a JPEG; the chooser used is returned. */
  public static JFileChooser paintComponentToJPEG(JComponent pComponent, String pDirectory, String pFile) {
    JFileChooser chooser = new JFileChooser(pDirectory);
    if (pFile != null) chooser.setSelectedFile(new java.io.File(pDirectory, pFile));
    if (chooser.showSaveDialog(pComponent) != JFileChooser.APPROVE_OPTION) return chooser;
    writeJPEG(pComponent, chooser.getSelectedFile());
    return chooser;
  }
  public static void writeJPEG(JComponent pComponent, java.io.File pFile) {
    BufferedImage img = new BufferedImage(Math.max(1, pComponent.getWidth()), Math.max(1, pComponent.getHeight()), BufferedImage.TYPE_INT_RGB);
    pComponent.paint(img.getGraphics());
    try { javax.imageio.ImageIO.write(img, "jpg", pFile); }
    catch (java.io.IOException e) { throw new RuntimeException(e); }
  }
}
