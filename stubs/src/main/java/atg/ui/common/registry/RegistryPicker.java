// Stand-in for the client framework's RegistryPicker: a modal dialog picking an item path of a registry
// (folder tree, with a filter also the items it accepts; name field, filled by a chosen item). setup() shows it;
// getPathname() is the choice or null (OK without a name is refused). With dialogs off the answer is the one set
// with setHeadlessAnswer.
package atg.ui.common.registry;

import atg.service.registry.RegistryFilter;
import atg.service.registry.RegistryTreeNode;
import atg.service.registry.RegistryTreeObject;
import atg.ui.common.DevResourceBundle;
import atg.ui.common.DevResourceBundleList;
import atg.ui.common.model.ProjectModel;
import atg.ui.common.registry.explorer.RegistryExplorerTree;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeCellRenderer;

public class RegistryPicker {
  private final Frame mParent;
  private final ProjectModel mModel;
  protected String mRegistryName, mDefaultPath, mHelpID;
  protected DevResourceBundleList mResources = new DevResourceBundleList();
  private TreeCellRenderer mRenderer;
  private RegistryFilter mFilter;
  private boolean mCreateFolder;
  private String mPathname;

  public RegistryPicker(Frame pParent, ProjectModel pModel) { mParent = pParent; mModel = pModel; }
  public static RegistryPicker getPicker(Frame pParent, ProjectModel pModel) { return new RegistryPicker(pParent, pModel); }
  public void setRegistryName(String pName) { mRegistryName = pName; }
  public void setCellRenderer(TreeCellRenderer pRenderer) { mRenderer = pRenderer; }
  public void setFilter(RegistryFilter pFilter) { mFilter = pFilter; }
  public void setCreateFolder(boolean pCreate) { mCreateFolder = pCreate; }
  public void setHelpID(String pID) { mHelpID = pID; }
  public void setResourceBundle(DevResourceBundle pBundle, Object pUnused) { if (pBundle != null) mResources.insertBundle(pBundle); }
  public String getPathname() { return mPathname; }

  private static String sHeadlessAnswer;
  /** The path a picker answers when dialogs are not shown (DevOptionPane.isQuiet; null: cancelled). */
  public static void setHeadlessAnswer(String pPath) { sHeadlessAnswer = pPath; }

  public void setup() {
    if (atg.ui.common.DevOptionPane.isQuiet()) { mPathname = sHeadlessAnswer; return; }
    final JDialog d = new JDialog(mParent, mResources.getString("pickerTitle"), true);
    final RegistryExplorerTree tree = new RegistryExplorerTree() {  // with a filter, the items it accepts show too
      protected boolean shows(RegistryTreeObject pItem) { return mFilter == null ? super.shows(pItem) : mFilter.acceptNode(new RegistryTreeNode(pItem)); }
    };
    tree.initialize(mModel, mRegistryName);
    if (mRenderer != null) tree.setCellRenderer(mRenderer);
    final JTextField name = new JTextField(mDefaultPath == null ? "" : mDefaultPath, 24);
    tree.addTreeSelectionListener(new TreeSelectionListener() { public void valueChanged(TreeSelectionEvent e) {
      RegistryTreeObject f = tree.getSelectedRegistryTreeObject();
      if (f != null && !f.isDirectory()) name.setText(f.getName());
    }});
    JButton ok = new JButton("OK"), cancel = new JButton("Cancel");
    ok.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
      RegistryTreeObject f = tree.getSelectedRegistryTreeObject();
      String folder = f == null ? "/" : f.isDirectory() ? f.getPathname() : f.getParentPathname();
      String n = name.getText().trim();
      if (n.length() == 0) {
        atg.ui.common.DevOptionPane.showMessageDialog(d, new DevResourceBundleList("atg.ui.common.registry.explorer.RegistryExplorerResources").getString("nameRequired"));
        return;
      }
      mPathname = n.startsWith("/") ? n : (folder.endsWith("/") ? folder : folder + "/") + n;
      d.dispose();
    }});
    cancel.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { mPathname = null; d.dispose(); } });
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(ok); buttons.add(cancel);
    JPanel p = new JPanel(new BorderLayout(4, 4));
    p.add(new JScrollPane(tree), BorderLayout.CENTER);
    p.add(name, BorderLayout.NORTH);
    p.add(buttons, BorderLayout.SOUTH);
    d.getContentPane().add(p);
    d.pack();
    d.setLocationRelativeTo(mParent);
    d.setVisible(true);
  }
}
