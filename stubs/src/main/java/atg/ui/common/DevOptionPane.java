// Stand-in for the client framework's DevOptionPane: JOptionPane's dialogs. Without a display (headless
// runs), or with -Datg.ui.dialogs=off, nothing is shown: the message is printed and kept (getLastMessage),
// and a question is answered with the set answer (NO_OPTION unless set), so no data is overwritten unasked.
package atg.ui.common;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import javax.swing.JOptionPane;

public class DevOptionPane extends JOptionPane {
  private static int sHeadlessAnswer = NO_OPTION;
  private static Object sLastMessage;

  private static String sHeadlessInput;
  public static void setHeadlessAnswer(int pAnswer) { sHeadlessAnswer = pAnswer; }
  /** What an input dialog answers when nothing is shown (null: cancelled). */
  public static void setHeadlessInput(String pInput) { sHeadlessInput = pInput; }
  public static Object getLastMessage() { return sLastMessage; }

  /** Whether dialogs are not shown (no display, or -Datg.ui.dialogs=off). */
  public static boolean isQuiet() { return GraphicsEnvironment.isHeadless() || "off".equals(System.getProperty("atg.ui.dialogs")); }
  private static boolean headless(Object pMessage) {
    sLastMessage = pMessage;
    if (!isQuiet()) return false;
    System.err.println("[dialog] " + pMessage);
    return true;
  }
  public static void showMessageDialog(Component pParent, Object pMessage) {
    if (!headless(pMessage)) JOptionPane.showMessageDialog(pParent, pMessage);
  }
  public static void showMessageDialog(Component pParent, Object pMessage, String pTitle, int pType) {
    if (!headless(pMessage)) JOptionPane.showMessageDialog(pParent, pMessage, pTitle, pType);
  }
  public static int showConfirmDialog(Component pParent, Object pMessage) {
    return headless(pMessage) ? sHeadlessAnswer : JOptionPane.showConfirmDialog(pParent, pMessage);
  }
  public static int showConfirmDialog(Component pParent, Object pMessage, String pTitle, int pOptions) {
    return headless(pMessage) ? sHeadlessAnswer : JOptionPane.showConfirmDialog(pParent, pMessage, pTitle, pOptions);
  }
  public static int showConfirmDialog(Component pParent, Object pMessage, String pTitle, int pOptions, int pType) {
    return headless(pMessage) ? sHeadlessAnswer : JOptionPane.showConfirmDialog(pParent, pMessage, pTitle, pOptions, pType);
  }
  public static String showInputDialog(Component pParent, Object pMessage) {
    return headless(pMessage) ? sHeadlessInput : JOptionPane.showInputDialog(pParent, pMessage);
  }
  public static String showInputDialog(Component pParent, Object pMessage, String pTitle, int pType) {
    return headless(pMessage) ? sHeadlessInput : JOptionPane.showInputDialog(pParent, pMessage, pTitle, pType);
  }
  public static Object showInputDialog(Component pParent, Object pMessage, String pTitle, int pType, javax.swing.Icon pIcon, Object[] pValues, Object pInitial) {
    return headless(pMessage) ? sHeadlessInput : JOptionPane.showInputDialog(pParent, pMessage, pTitle, pType, pIcon, pValues, pInitial);
  }
}
