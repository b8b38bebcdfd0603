// Stand-in for the client framework's RegistryExplorer: a registry's folders (left, a card panel over a
// folder tree) beside a table of the items of the chosen folder (createTableModel).
package atg.ui.common.registry.explorer;

import atg.service.registry.RegistryTreeObject;
import atg.ui.common.CardPanel;
import atg.ui.common.model.ProjectModel;
import java.awt.BorderLayout;
import java.text.MessageFormat;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Shows a folder tree on the left and, on the right, a table of only the non-folder items in the
 * folder picked in that tree; picking the tree's root sets the folder back to "/". Each refresh
 * lists that folder again through the project model's registry client, treats a failed listing as
 * empty, and sets the table label from the label pattern with the folder path as its argument.
 * Without a project model the table is left unchanged.
 */
public class RegistryExplorer extends JPanel {
  private ProjectModel mProjectModel;
  private String mRegistryName;
  private final RegistryExplorerTable mTable;
  private final RegistryExplorerTree mTree;
  private final CardPanel mCardPanel = new CardPanel();
  private final JPanel mLeftPanel = new JPanel(new BorderLayout());
  private final JLabel mTableLabel = new JLabel();
  private final JSplitPane mSplit;
  private String mTableLabelFormat = "{0}";
  private String mFolder = "/";

  /** An explorer shown empty until initialize(model, registry) (templates make it this way). */
  public RegistryExplorer() { this(null, null); }
  public RegistryExplorer(ProjectModel pProjectModel, String pRegistryName) {
    super(new BorderLayout());
    mProjectModel = pProjectModel;
    mRegistryName = pRegistryName;
    mTable = new RegistryExplorerTable(createTableModel());
    mTree = new RegistryExplorerTree();
    mTree.initialize(pProjectModel, pRegistryName);
    mTree.addTreeSelectionListener(new TreeSelectionListener() {
      public void valueChanged(TreeSelectionEvent e) {
        Object o = e.getPath() == null ? null : ((DefaultMutableTreeNode) e.getPath().getLastPathComponent()).getUserObject();
        if (o instanceof RegistryTreeObject) { mFolder = ((RegistryTreeObject) o).getPathname(); refreshTable(); }
        else if (e.getPath().getPathCount() == 1) { mFolder = "/"; refreshTable(); }
      }
    });
    mCardPanel.add(new JScrollPane(mTree), "folders");
    mLeftPanel.add(mCardPanel, BorderLayout.CENTER);
    JPanel right = new JPanel(new BorderLayout());
    right.add(mTableLabel, BorderLayout.NORTH);
    right.add(new JScrollPane(mTable), BorderLayout.CENTER);
    mSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, mLeftPanel, right);
    add(mSplit, BorderLayout.CENTER);
  }
  /** Shows another registry. */
  public void initialize(ProjectModel pModel, String pRegistryName) {
    mProjectModel = pModel;
    mRegistryName = pRegistryName;
    mFolder = "/";
    mTree.initialize(pModel, pRegistryName);
    refreshTable();
  }
  protected RegistryExplorerTableModel createTableModel() { return new RegistryExplorerTableModel(); }
  public ProjectModel getProjectModel() { return mProjectModel; }
  public String getRegistryName() { return mRegistryName; }
  public RegistryExplorerTable getTable() { return mTable; }
  public RegistryExplorerTree getTree() { return mTree; }
  public CardPanel getCardPanel() { return mCardPanel; }
  public JPanel getLeftPanel() { return mLeftPanel; }
  public String getFolder() { return mFolder; }
  public void setDividerProportion(double pProportion) { mSplit.setResizeWeight(pProportion); }
  public void setTableLabelFormat(String pFormat) { mTableLabelFormat = pFormat; updateLabel(); }
  public void setTableLabelText(String pText) { mTableLabel.setText(pText); }
  private void updateLabel() { mTableLabel.setText(MessageFormat.format(mTableLabelFormat, new Object[] { mFolder })); }

  /** Lists the items (not the folders) of the current folder. */
  public void refreshTable() {
    if (mProjectModel == null) return;
    RegistryTreeObject[] all;
    try { all = mProjectModel.getRegistryClient().listItems(mRegistryName, mFolder); }
    catch (Exception e) { e.printStackTrace(); all = new RegistryTreeObject[0]; }
    java.util.List items = new java.util.ArrayList();
    for (int i = 0; i < all.length; i++) if (!all[i].isDirectory()) items.add(all[i]);
    ((RegistryExplorerTableModel) mTable.getModel()).setRegistryTreeObjects((RegistryTreeObject[]) items.toArray(new RegistryTreeObject[items.size()]));
    updateLabel();
  }
}
