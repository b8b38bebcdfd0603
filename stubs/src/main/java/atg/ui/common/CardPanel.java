// Stand-in for the client framework's CardPanel: a panel showing one of its named cards.
package atg.ui.common;

import java.awt.CardLayout;
import java.awt.Component;
import javax.swing.JPanel;

public class CardPanel extends JPanel {
  public CardPanel() { super(new CardLayout()); }
  public void add(Component pCard, Object pName) { super.add(pCard, pName); }
  public void setSelectedCard(String pName) { ((CardLayout) getLayout()).show(this, pName); }
}
