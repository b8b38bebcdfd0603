/*
 * Lists the pages under a chosen document root that reference the current slot, and opens a chosen
 * page in a page editor. A root list on top and a page list below sit in a vertical split pane,
 * which is this card's content. The page list is rebuilt by findPages, both when setSlot is called
 * and when a different root is selected; each path stores the root in mRootInfo before findPages
 * reads it along with the slot. The page editor is built lazily and kept until the selected root's
 * document client changes.
 */
package atg.ui.slots;

import atg.ui.common.DevDefaultListModel;
import atg.ui.common.DevLabel;
import atg.ui.common.DevList;
import atg.ui.common.DevScrollPane;
import atg.ui.common.UIUtilities;
import atg.ui.component.model.ComponentTreeObject;
import atg.ui.document.DocumentListCellRenderer;
import atg.ui.document.DocumentRootInfo;
import atg.ui.document.IndexedDocumentRootList;
import atg.ui.document.model.DocumentClient;
import atg.ui.document.model.DocumentTreeObject;
import atg.ui.document.sgmleditor.DynamoPageEditor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SlotPagesPanel
  extends SlotEditorCardImpl
{
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/slots/SlotPagesPanel.java#2 $$Change: 651448 $";
  
  private JPanel mContentPanel;

  private DocumentRootInfo mRootInfo;

  private JPanel mTopPane;
  /**
   * Field initializers run after the superclass constructor has stored the editor panel, so
   * getSlotEditorPanel() already returns the panel passed in and its slots task supplies the
   * project model.
   */
  IndexedDocumentRootList mRootSelector = new IndexedDocumentRootList(getSlotEditorPanel().getSlotsTask().getProjectModel());

  private JPanel mBottomPane;
  private DevDefaultListModel mListModel;
  private DevList mList;
  private JSplitPane mSplitPane;

  private DynamoPageEditor mDocumentEditor; // lazily instantiated
  /**
   * The client the cached mDocumentEditor was built with, compared on each open to decide whether
   * to reuse it.
   */
  private DocumentClient mEditorClient;
  
  public SlotPagesPanel(SlotEditorPanel pSlotEditorPanel)
  {
    super(pSlotEditorPanel);

    mTopPane = new JPanel();
    mTopPane.setLayout(new BorderLayout());
    mTopPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

    DevScrollPane topScroll = new DevScrollPane();
    topScroll.setViewportView(mRootSelector);

    DevLabel rootsLabel = new DevLabel(SlotEditorPanel.RESOURCES.getString("rootsLabel.text"));

    mTopPane.add(rootsLabel, "North");
    mTopPane.add(topScroll, "Center");

    mListModel = new DevDefaultListModel();
    mList = new DevList(mListModel);
    mList.setCellRenderer(new DocumentListCellRenderer(true));

    mList.addMouseListener(
      new MouseAdapter()
      {
        public static final String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/slots/SlotPagesPanel.java#2 $$Change: 651448 $";
      
        public void mouseClicked(MouseEvent pEvent)
        {
          // Only double clicks open a page; single clicks just change the selection.
          if (pEvent.getClickCount() == 2)
            openPage();
        }
      });

    DevScrollPane scroll = new DevScrollPane();
    scroll.setViewportView(mList);

    mBottomPane = new JPanel();
    mBottomPane.setLayout(new BorderLayout());
    mBottomPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

    DevLabel pagesLabel = new DevLabel(SlotEditorPanel.RESOURCES.getString("pagesLabel.text"));
    mBottomPane.add(pagesLabel, "North");
    mBottomPane.add(scroll, "Center");

    mSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, mTopPane, mBottomPane);
    // The divider starts 200 pixels from the top, giving the root list that height.
    mSplitPane.setDividerLocation(200);

    mRootSelector.addListSelectionListener(
      new ListSelectionListener()
      {
        public static final String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/slots/SlotPagesPanel.java#2 $$Change: 651448 $";
      
        public void valueChanged(ListSelectionEvent pEvent)
        {
          // Fires on each selection change; onRootSelection drops events that leave the same root
          // selected.
          onRootSelection(mRootSelector.getSelectedRootInfo());
        }
      });
  }
  
  public Component getContentPanel()
  {
    return mSplitPane;
  }
  
  /**
   * Sets the slot and refreshes the list of pages that reference it.
   */
  public void setSlot(
    ComponentTreeObject pSlot)
  {
    super.setSlot(pSlot);

    // Re-reads the current root rather than going through onRootSelection, so a new slot always
    // triggers a fresh search even when the root is unchanged.
    mRootInfo = mRootSelector.getSelectedRootInfo();
    findPages();
  }

  /**
   * Called when a document root is selected; refreshes the list of pages.
   */
  void onRootSelection(DocumentRootInfo pRootInfo)
  {
    // Identity comparison: re-selecting the same DocumentRootInfo object skips the search.
    if (pRootInfo == mRootInfo)
      return;

    mRootInfo = pRootInfo;
    findPages();
  }

  /**
   * Find the pages that reference the current slot.
   */
  private void findPages()
  {
    // Clearing first means every exit, including no slot or no root, leaves no rows from the
    // previous slot.
    mListModel.clear();

    if ((getSlot() == null) || (mRootInfo == null))
      return;

    DocumentClient client = mRootInfo.getDocumentClient();
    // Three outcomes: no index gives a message row; an unavailable or rebuilding index gives a
    // message row; otherwise the index is queried by the slot's path name.
    if (!client.hasIndex())
    {
      mListModel.addElement(SlotEditorPanel.RESOURCES.getString("noDocumentIndex.text"));
    }
    else if (!client.isIndexAvailable() || client.isRebuildingIndex())
    {
      mListModel.addElement(SlotEditorPanel.RESOURCES.getString("rebuildingIndex.text"));
      // Starts a rebuild only when one is not already running; the list is not refreshed when it
      // finishes, so a later setSlot or root change is needed to see results.
      if (!client.isRebuildingIndex())
        client.rebuildIndex();
    }
    else
    {
      DocumentTreeObject[] documents = client.getDocumentsForComponent(getSlot().getPathname());
      // A null result means no page references the slot and is shown as a message row; the message
      // rows are plain strings that openPage ignores.
      if (documents != null)
        mListModel.add(documents);
      else
        mListModel.addElement(SlotEditorPanel.RESOURCES.getString("noMatchingDocuments.text"));
    }
  }

  private DynamoPageEditor getDocumentEditor()
  {
    // Created with the client of whatever root is selected at the time, and created again when
    // the selected root has a different client. mRootInfo is non-null here because documents are
    // listed only when a root is set.
    DocumentClient client = mRootInfo.getDocumentClient();
    if ((mDocumentEditor == null) || (mEditorClient != client))
    {
      mDocumentEditor = new DynamoPageEditor(client);
      // Remembering the client lets a later open under the same root reuse this editor instead of
      // building another.
      mEditorClient = client;
    }
      
    return mDocumentEditor;
  }

  public void openPage()
  {
    Object page = mList.getSelectedValue();

    // Skips message rows and an empty selection, since instanceof is false for strings and for
    // null.
    if (page instanceof DocumentTreeObject) {
      UIUtilities.startBusyOperation(getContentPanel());
      try {
        getDocumentEditor().showDocumentEditor((DocumentTreeObject)page);
      } finally {
        UIUtilities.endBusyOperation(getContentPanel());
      }
    }
  }
}
