// Stand-in for the client framework's HelpAction: the Help action (there is no help system here: it does nothing).
package atg.ui.common;

public class HelpAction extends DevAction {
  private String mHelpID;
  public HelpAction() { super("Help"); }
  public HelpAction(String pName) { super(pName); }
  public HelpAction(String pHelpID, java.awt.Component pComponent, java.awt.Component pOwner) { super("Help"); mHelpID = pHelpID; }
  public void setHelpID(String pID) { mHelpID = pID; }
  public void setHelpID(String pID, javax.swing.JComponent pComponent) { mHelpID = pID; }
  public String getHelpID() { return mHelpID; }
}
