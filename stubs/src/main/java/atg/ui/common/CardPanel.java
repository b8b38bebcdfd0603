// Stand-in for the client framework's CardPanel: a panel showing one of its named cards.
package atg.ui.common;

import java.awt.CardLayout;
import java.awt.Component;
import javax.swing.JPanel;

public class CardPanel extends JPanel {
  public CardPanel() { super(new CardLayout()); }
  public void add(Component pCard, Object pName) { super.add(pCard, pName); }
  /** Shows the named card only (a card made visible by other means is hidden again). */
  public void setSelectedCard(String pName) {
    for (int i = 0; i < getComponentCount(); i++) getComponent(i).setVisible(false);
    ((CardLayout) getLayout()).show(this, pName);
  }
}
