// Stand-in for the client framework's SequenceEditorPanel: the flow-diagram editor. It shows the view the
// ViewFactory (createViewFactory) makes for the model's root, which lays out the views of the nodes below;
// keeps the selection (node views and connectors), the undo history and a clipboard; and makes the
// structure edits (insert, remove, change, cut/copy/paste/delete) as undoable edits on the model.
package atg.ui.seqeditor.editor;

import atg.ui.common.DevUndoManager;
import atg.ui.common.DevUndoableCommand;
import atg.ui.seqeditor.common.SequenceConstants;
import atg.ui.seqeditor.model.BranchNode;
import atg.ui.seqeditor.model.ForkNode;
import atg.ui.seqeditor.model.SequenceModel;
import atg.ui.seqeditor.model.SequenceModelListener;
import atg.ui.seqeditor.model.SequenceableNode;
import atg.ui.seqeditor.model.SequenceableNodeImpl;
import atg.ui.seqeditor.view.Connector;
import atg.ui.seqeditor.view.ContainerView;
import atg.ui.seqeditor.view.DetailedView;
import atg.ui.seqeditor.view.SequenceableNodeView;
import atg.ui.seqeditor.view.SequenceableView;
import atg.ui.seqeditor.view.ViewFactory;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.swing.JPanel;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;

public class SequenceEditorPanel extends JPanel implements SequenceEditor {
  private SequenceModel mModel;
  private ViewFactory mViewFactory;
  private TreeModelListener mModelListener;
  private final DevUndoManager mUndoManager = new DevUndoManager();
  private boolean mEditable = true;
  private boolean mActiveEdits;
  private final List mSelection = new ArrayList();
  private SequenceableNode[] mClipboard;
  private final Map mViews = new HashMap();

  public SequenceEditorPanel() {
    super(new BorderLayout());
    setBackground(SequenceConstants.BACKGROUND_COLOR);
  }
  protected ViewFactory createViewFactory() { return null; }
  protected TreeModelListener createModelListener() { return new SequenceModelListener(this); }
  public ViewFactory getViewFactory() {
    if (mViewFactory == null) mViewFactory = createViewFactory();
    return mViewFactory;
  }
  public void setViewFactory(ViewFactory pFactory) { mViewFactory = pFactory; }
  /** Called after each edit and selection change (subclasses update their actions). */
  public void updateActionStatus() {}

  public SequenceModel getModel() { return mModel; }
  public void setModel(SequenceModel pModel) {
    if (mModel != null && mModelListener != null) mModel.removeTreeModelListener(mModelListener);
    mModel = pModel;
    if (mModel != null) {
      if (mModelListener == null) mModelListener = createModelListener();
      mModel.addTreeModelListener(mModelListener);
    }
    mSelection.clear();
    rebuildViews();
  }

  /** Makes the views anew from the model. */
  public void rebuildViews() {
    removeAll();
    mViews.clear();
    if (mModel != null && mModel.getRootNode() != null && getViewFactory() != null) {
      SequenceableNodeView root = getViewFactory().createNodeView(mModel.getRootNode());
      add((Component) root, BorderLayout.NORTH);
      collectViews((Component) root);
    }
    for (int i = mSelection.size() - 1; i >= 0; i--) {
      Object s = mSelection.get(i);
      Object v = s instanceof SequenceableNode ? mViews.get(s) : null;
      if (s instanceof SequenceableNode && (v == null)) mSelection.remove(i);
      else if (v != null) ((SequenceableView) v).setSelected(1);
    }
    revalidate();
    repaint();
  }
  private void collectViews(Component c) {
    if (c instanceof ContainerView) ((ContainerView) c).ensureBuilt();
    if (c instanceof SequenceableNodeView && !(c instanceof Connector)) {
      SequenceableNode n = ((SequenceableNodeView) c).getSequenceableNode();
      if (n != null && !mViews.containsKey(n)) mViews.put(n, c);
    }
    if (c instanceof Container) {
      Component[] cs = ((Container) c).getComponents();
      for (int i = 0; i < cs.length; i++) collectViews(cs[i]);
    }
  }
  public SequenceableNodeView getViewForPath(TreePath pPath) {
    return pPath == null ? null : (SequenceableNodeView) mViews.get(pPath.getLastPathComponent());
  }
  public SequenceableNodeView getViewForNode(SequenceableNode pNode) { return (SequenceableNodeView) mViews.get(pNode); }

  public boolean isEditable() { return mEditable; }
  public void setEditable(boolean pEditable) { mEditable = pEditable; }
  public DevUndoManager getUndoManager() { return mUndoManager; }
  public boolean hasActiveEdits() { return mActiveEdits; }
  public void discardAllEdits() { mUndoManager.discardAllEdits(); mActiveEdits = false; updateActionStatus(); }
  /** Records an edit that has been done. */
  public void doEdit(UndoableEdit pEdit) {
    if (pEdit == null) return;
    mUndoManager.addEdit(pEdit);
    mActiveEdits = true;
    updateActionStatus();
  }

  // ---- selection
  /** Selects a node view or a connector (pExtend adds to the selection). */
  public void select(SequenceableView pView, boolean pExtend) {
    if (!pExtend) clearSelection();
    Object s = pView instanceof Connector ? (Object) pView : ((SequenceableNodeView) pView).getSequenceableNode();
    if (s != null && !mSelection.contains(s)) mSelection.add(s);
    pView.setSelected(1);
    updateActionStatus();
  }
  public void selectNode(SequenceableNode pNode) {
    SequenceableNodeView v = getViewForNode(pNode);
    if (v != null) select(v, false);
    else { clearSelection(); mSelection.add(pNode); updateActionStatus(); }
  }
  public void clearSelection() {
    for (int i = 0; i < mSelection.size(); i++) {
      Object s = mSelection.get(i);
      Object v = s instanceof Connector ? s : mViews.get(s);
      if (v != null) ((SequenceableView) v).setSelected(0);
    }
    mSelection.clear();
    updateActionStatus();
  }
  public TreePath[] getSelectionPaths() {
    List l = new ArrayList();
    for (int i = 0; i < mSelection.size(); i++)
      if (mSelection.get(i) instanceof SequenceableNode) l.add(new TreePath(((SequenceableNode) mSelection.get(i)).getPath()));
    return l.isEmpty() ? null : (TreePath[]) l.toArray(new TreePath[l.size()]);
  }
  public SequenceableNode getSelectedNode() {
    for (int i = 0; i < mSelection.size(); i++) if (mSelection.get(i) instanceof SequenceableNode) return (SequenceableNode) mSelection.get(i);
    return null;
  }
  public Connector getSelectedConnector() {
    for (int i = 0; i < mSelection.size(); i++) if (mSelection.get(i) instanceof Connector) return (Connector) mSelection.get(i);
    return null;
  }
  /** The selected fork, or the fork of the selected branch. */
  public ForkNode getSelectedFork() {
    SequenceableNode n = getSelectedNode();
    if (n instanceof ForkNode) return (ForkNode) n;
    if (n instanceof BranchNode && n.getParent() instanceof ForkNode) return (ForkNode) n.getParent();
    return null;
  }
  public BranchNode getSelectedBranch() {
    SequenceableNode n = getSelectedNode();
    return n instanceof BranchNode ? (BranchNode) n : null;
  }

  // ---- structure edits
  public UndoableEdit insertNode(SequenceableNodeImpl pNode, BranchNode pParent, int pIndex, String pCommandName) {
    return pParent.add(new SequenceableNode[] { pNode }, pIndex, this, pCommandName, false);
  }
  /** Inserts under pParent at pIndex and records the edit. */
  public void insertNode(SequenceableNode pNode, SequenceableNode pParent, int pIndex, String pCommandName, boolean pSelect, boolean pEditDetails) {
    UndoableEdit e = ((SequenceableNodeImpl) pParent).add(new SequenceableNode[] { pNode }, pIndex, this, pCommandName, false);
    finishInsert(e, pNode, pCommandName, pSelect, pEditDetails);
  }
  /** Inserts where the selection is: at a selected connector, after a selected node, else at the end of the first segment. */
  public void insertNode(SequenceableNode pNode, String pCommandName, boolean pSelect, boolean pEditDetails) {
    SequenceableNode parent;
    int index;
    Connector c = getSelectedConnector();
    SequenceableNode sel = getSelectedNode();
    if (c != null) {
      parent = c.getParentNode();
      index = c.getLeftNode() != null ? parent.getIndex(c.getLeftNode()) + 1 : c.getRightNode() != null ? parent.getIndex(c.getRightNode()) : parent.getChildCount();
    }
    else if (sel != null && sel.getParent() != null && sel.getParent() != mModel.getRoot()) {
      parent = (SequenceableNode) sel.getParent();
      index = parent.getIndex(sel) + 1;
    }
    else {
      SequenceableNode root = mModel.getRootNode();
      parent = sel != null && sel.getParent() == root ? sel : root.getChildCount() > 0 ? (SequenceableNode) root.getChildAt(0) : root;
      index = parent.getChildCount();
    }
    insertNode(pNode, parent, index, pCommandName, pSelect, pEditDetails);
  }
  private void finishInsert(UndoableEdit pEdit, SequenceableNode pNode, String pCommandName, boolean pSelect, boolean pEditDetails) {
    CompoundEdit all = new CompoundEdit();
    all.addEdit(pEdit);
    UndoableEdit repair = ((SequenceableNodeImpl) mModel.getRootNode()).repair(this, pCommandName);
    if (repair != null) all.addEdit(repair);
    all.end();
    doEdit(all);
    if (pSelect) selectNode(pNode);
    if (pEditDetails && isEditable()) {
      Object v = getViewForNode(pNode);
      if (v instanceof DetailedView) ((DetailedView) v).startEditingDetails();
    }
  }
  public UndoableEdit removeNode(final SequenceableNode pNode, String pCommandName) {
    final SequenceableNode parent = (SequenceableNode) pNode.getParent();
    final int index = parent.getIndex(pNode);
    Runnable redo = new Runnable() { public void run() { mModel.removeNodeFromParent(pNode); } };
    Runnable undo = new Runnable() { public void run() { mModel.insertNodeInto(pNode, parent, index); } };
    redo.run();
    return new DevUndoableCommand(pCommandName, redo, undo);
  }
  /** Gives the node a new user object (its name, its expression). */
  public UndoableEdit changeNode(final SequenceableNode pNode, final Object pUserObject, String pCommandName) {
    final Object old = pNode.getUserObject();
    Runnable redo = new Runnable() { public void run() { pNode.setUserObject(pUserObject); mModel.nodeChanged(pNode); } };
    Runnable undo = new Runnable() { public void run() { pNode.setUserObject(old); mModel.nodeChanged(pNode); } };
    redo.run();
    return new DevUndoableCommand(pCommandName, redo, undo);
  }

  private SequenceableNode[] selectedNodes() {
    List l = new ArrayList();
    for (int i = 0; i < mSelection.size(); i++)
      if (mSelection.get(i) instanceof SequenceableNode && ((SequenceableNode) mSelection.get(i)).getParent() != null) l.add(mSelection.get(i));
    return (SequenceableNode[]) l.toArray(new SequenceableNode[l.size()]);
  }
  public SequenceableNode[] getClipboard() { return mClipboard; }
  public void copy() {
    SequenceableNode[] n = selectedNodes();
    if (n.length == 0) return;
    mClipboard = new SequenceableNode[n.length];
    for (int i = 0; i < n.length; i++) mClipboard[i] = (SequenceableNode) ((SequenceableNodeImpl) n[i]).deepCopy();
    updateActionStatus();
  }
  public void delete(String pCommandName) {
    SequenceableNode[] n = selectedNodes();
    if (n.length == 0) return;
    clearSelection();
    CompoundEdit all = new CompoundEdit();
    for (int i = 0; i < n.length; i++) all.addEdit(removeNode(n[i], pCommandName));
    UndoableEdit repair = ((SequenceableNodeImpl) mModel.getRootNode()).repair(this, pCommandName);
    if (repair != null) all.addEdit(repair);
    all.end();
    doEdit(all);
  }
  public void cut(String pCommandName) { copy(); delete(pCommandName); }
  public void paste(String pCommandName) {
    if (mClipboard == null) return;
    for (int i = 0; i < mClipboard.length; i++)
      insertNode((SequenceableNode) ((SequenceableNodeImpl) mClipboard[i]).deepCopy(), pCommandName, false, false);
  }
  /** Opens (or closes) the details of the selected view. */
  public void editDetails() {
    SequenceableNode n = getSelectedNode();
    Object v = n == null ? null : getViewForNode(n);
    if (!(v instanceof DetailedView)) return;
    DetailedView d = (DetailedView) v;
    if (d.isEditingDetails()) d.stopEditingDetails(true); else d.startEditingDetails();
    updateActionStatus();
  }
}
