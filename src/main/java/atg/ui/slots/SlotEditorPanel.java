package atg.ui.slots;

import atg.ui.common.DevOptionPane;
import atg.ui.common.DevRadioButton;
import atg.ui.common.DevResourceBundle;
import atg.ui.common.DevUnderlinePanel;
import atg.ui.common.UnderlinedLabel;
import atg.ui.component.model.ComponentTreeObject;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.HashMap;

import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * This panel acts as a CardLayout to switch between different views of the
 * same slot -- such as attributes and pages. The intent of this class is to
 * keep the visuals as separate as possible, while providing a common means
 * of inter-panel communication. 
 */
public class SlotEditorPanel
  extends JPanel
{
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/slots/SlotEditorPanel.java#2 $$Change: 651448 $";

  public static DevResourceBundle RESOURCES = DevResourceBundle.getBundle("atg.ui.slots.SlotEditorPanelResources");

  /**
   * The localized button labels double as CardLayout keys. They must differ from one another and
   * from "blank", or one card would hide another.
   */
  public static final String ATTRIBUTES_CARD = RESOURCES.getString("attributesButton.text");
  public static final String PAGES_CARD = RESOURCES.getString("pagesButton.text");
  public static final String SCENARIOS_CARD = RESOURCES.getString("scenariosButton.text");

  private UnderlinedLabel mSlotPathLabel;
  private DevRadioButton mAttributesButton;
  private DevRadioButton mPagesButton;
  private DevRadioButton mScenariosButton;
  private JPanel mCardPanel;
  private CardLayout mCardLayout;
  private transient SlotAttributesPanel mAttributesPanel;
  private SlotPagesPanel mPagesPanel;
  private transient SlotScenariosPanel mScenariosPanel;

  private boolean mDirty;

  private SlotsTask mSlotsTask;
  
  private SlotEditorCard mSelectedPanel;
  private ComponentTreeObject mSelectedSlot;
  
  /**
   * Unused.
   */    
  private HashMap mSlotMap = new HashMap();
  
  /**
   * Constructor
   * @param pSlotsTask The associated SlotsTask
   */    
  public SlotEditorPanel(SlotsTask pSlotsTask)
  {
    mSlotsTask = pSlotsTask;
    
    // A single space keeps the label's height when no slot is selected.
    mSlotPathLabel = new UnderlinedLabel(" ");

    DevUnderlinePanel fillerPanel = new DevUnderlinePanel(); 
    fillerPanel.setBackground(Color.white);
    GridBagLayout fillerPanelGridBagLayout = new GridBagLayout();
    fillerPanel.setLayout(fillerPanelGridBagLayout);
    GridBagConstraints fillerPanelConstraints =
      new GridBagConstraints(GridBagConstraints.RELATIVE,
                             0,                        // gridy
                             1,                        // gridwidth
                             1,                        // gridheight
                             0.0,                      // weightx
                             0.0,                      // weighty
                             GridBagConstraints.WEST,  // anchor
                             GridBagConstraints.HORIZONTAL, 
                             new Insets(0, 0, 0, 0),   // insets
                             0,                        // padx
                             0);                       // pady

    fillerPanel.add(mSlotPathLabel, fillerPanelConstraints);
    UnderlinedLabel fillerLabel2 = new UnderlinedLabel(" ");
    // The second label takes the spare width and ends the row, so the path label stays at its
    // natural width on the left.
    fillerPanelConstraints.weightx = 5.0;
    fillerPanelConstraints.anchor = GridBagConstraints.CENTER;
    fillerPanelConstraints.gridwidth = GridBagConstraints.REMAINDER;
    fillerPanel.add(fillerLabel2, fillerPanelConstraints);

    mAttributesButton = new DevRadioButton();
    // The buttons stay disabled until setSlot receives a non-null slot.
    mAttributesButton.setEnabled(false);
    mAttributesButton.setBackground(Color.white);
    mAttributesButton.setText(ATTRIBUTES_CARD);
    mAttributesButton.setStyleUnderlined();
    mAttributesButton.addActionListener(
      new ActionListener() {
           public static final String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/slots/SlotEditorPanel.java#2 $$Change: 651448 $";
          public void actionPerformed(ActionEvent e) {
          onAttributesCardSelection();
        }
      });
    
    mPagesButton = new DevRadioButton();
    mPagesButton.setEnabled(false);
    mPagesButton.setBackground(Color.white);
    mPagesButton.setText(PAGES_CARD);
    mPagesButton.setStyleUnderlined();
    mPagesButton.addActionListener(
      new ActionListener() {
           public static final String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/slots/SlotEditorPanel.java#2 $$Change: 651448 $";
          public void actionPerformed(ActionEvent e) {
          onPagesCardSelection();
        }
      });

    mScenariosButton = new DevRadioButton();
    mScenariosButton.setEnabled(false);
    mScenariosButton.setBackground(Color.white);
    mScenariosButton.setText(SCENARIOS_CARD);
    mScenariosButton.setStyleUnderlined();
    mScenariosButton.addActionListener(
      new ActionListener() {
           public static final String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/slots/SlotEditorPanel.java#2 $$Change: 651448 $";
          public void actionPerformed(ActionEvent e) {
          onScenariosCardSelection();
        }
      });


    ButtonGroup buttonGroup = new ButtonGroup();
    buttonGroup.add(mAttributesButton);
    buttonGroup.add(mPagesButton);    
    buttonGroup.add(mScenariosButton);    

    DevUnderlinePanel northeastPanel = new DevUnderlinePanel();
    northeastPanel.setBackground(Color.white);
    northeastPanel.add(fillerPanel);
    northeastPanel.add(mAttributesButton);
    northeastPanel.add(mPagesButton);
    northeastPanel.add(mScenariosButton);    
    
    JPanel blankPanel = new JPanel();
    blankPanel.setBackground(Color.white);
    
    mAttributesPanel = new SlotAttributesPanel(this);
    mAttributesPanel.setCardName(ATTRIBUTES_CARD);

    mPagesPanel = new SlotPagesPanel(this);
    mPagesPanel.setCardName(PAGES_CARD);

    mScenariosPanel = new SlotScenariosPanel(this);
    mScenariosPanel.setCardName(SCENARIOS_CARD);
    
    mCardLayout = new CardLayout();
    mCardPanel = new JPanel(mCardLayout);
    mCardPanel.setBackground(Color.white);

    // Added first, so CardLayout shows this empty card until a slot is selected.
    mCardPanel.add(blankPanel, "blank");
    mCardPanel.add(mAttributesPanel.getContentPanel(), ATTRIBUTES_CARD);
    mCardPanel.add(mPagesPanel.getContentPanel(), PAGES_CARD);
    mCardPanel.add(mScenariosPanel.getContentPanel(), SCENARIOS_CARD);
    
    setLayout(new BorderLayout());
    add(northeastPanel, "North");
    add(mCardPanel, "Center");
  }
  
  /**
   * Set the slot to be edited.
   *
   * @param pSlot the slot to be edited
   * @see #setSlot(ComponentTreeObject pSlot, boolean pReload)
   */    
  public void setSlot(
    ComponentTreeObject pSlot)
  {
    setSlot(pSlot, false);
  }

  /**
   * Set the slot to be edited.
   *
   * @param pSlot the slot to be edited
   * @param pReload true if the slot has been re-loaded, false otherwise
   * @see #setSlot(ComponentTreeObject pSlot)
   */    
  public void setSlot(
    ComponentTreeObject pSlot,
    boolean pReload)
  {
    // Slots are compared by identity. Re-selecting the same slot without a reload returns here,
    // before clearDirty, so unsaved edits survive.
    if (!pReload && (pSlot == mSelectedSlot))
      return;

    clearDirty();
    mSelectedSlot = pSlot;
    boolean enabled = (mSelectedSlot != null);
    mAttributesButton.setEnabled(enabled);
    mPagesButton.setEnabled(enabled);
    mScenariosButton.setEnabled(enabled);
    String msg = " ";
    if (mSelectedSlot != null)
      msg += MessageFormat.format(RESOURCES.getString("selectedSlotLabel.text"),
                                  mSelectedSlot.getPathname());
    mSlotPathLabel.setText(msg);
    if (mSelectedSlot == null)
      return;

    // No card has been shown yet. Firing the attributes button goes through
    // onAttributesCardSelection and selectCard, which passes the slot to that card. Otherwise the
    // visible card is updated now, and on reload the attributes card too; other hidden cards
    // catch up in selectCard.
    if (mSelectedPanel == null)
      mAttributesButton.fireSelectionEvent();
    else if (pReload || (mSelectedPanel.getSlot() != mSelectedSlot))
      mSelectedPanel.setSlot(mSelectedSlot);
    if (pReload && (mSelectedPanel != mAttributesPanel))
      mAttributesPanel.setSlot(mSelectedSlot);
  }
  
  public void onAttributesCardSelection()
  {
    selectCard(mAttributesPanel);
  }

  public void onPagesCardSelection()
  {
    selectCard(mPagesPanel);
  }

  public void onScenariosCardSelection()
  {
    selectCard(mScenariosPanel);
  }
  
  /**
   * Select the target panel.
   */
  public void selectCard(SlotEditorCard pPanel)
  {
    // Cards get the slot lazily, only when shown and only when it differs by identity from what
    // they already hold.
    if (pPanel.getSlot() != mSelectedSlot)
    {
      pPanel.setSlot(mSelectedSlot);
    }
    mCardLayout.show(mCardPanel, pPanel.getCardName());
    mSelectedPanel = pPanel;
  }

  public boolean isDirty()
  {
    return mDirty;
  }
  
  public void setDirty()
  {
    mDirty = true;
    // Lets the task re-enable or disable its actions, such as save, to match the new state.
    mSlotsTask.updateActionStatus();
  }

  public void clearDirty()
  {
    mDirty = false;
    mSlotsTask.updateActionStatus();
  }

  /**
   * Checks if the current slot is in need of a save and, if so, either
   * performs the save or takes appropriate action based on whether the
   * user elects to save or not.
   * @param pReloadOnNo - reload the original slot if true and the user
   * elects not to save
   * @return false if the user cancelled or the save failed, true otherwise
   */    
  public boolean saveIfNeeded(boolean pReloadOnNo)
  {
    if (!isDirty())
      return true;
    
    // Reaching here assumes a slot is selected. Dirty is cleared whenever setSlot switches slots.
    String msg = MessageFormat.format(RESOURCES.getString("saveDirtySlot"), mSelectedSlot.getPathname());
    String title = RESOURCES.getString("saveSlotTitle");
    // A dialog closed without a choice is neither CANCEL_OPTION nor YES_OPTION, so it takes the
    // same path as No.
    int result = DevOptionPane.showConfirmDialog(this, msg, title, JOptionPane.YES_NO_CANCEL_OPTION);
    if (result == JOptionPane.CANCEL_OPTION) {
      return false;
    } else if (result == JOptionPane.YES_OPTION) {
      return mSlotsTask.doSaveSlot();
    } else if (pReloadOnNo) {
      // Passing true bypasses the identity check in setSlot, so the same slot is reloaded and the
      // edits are discarded.
      setSlot(mSelectedSlot, true);
    }

    return true;
  }

  /**
   * Save has been requested, pass it on to the slot attributes panel.
   *
   * @return true if the slot was successfully saved
   */    
  public boolean save()
  {
    // Only the attributes card saves. The dirty flag is cleared only when that save succeeds.
    if (mAttributesPanel.save())
    {
      clearDirty();
      return true;
    }
    
    return false;
  }

  public SlotsTask getSlotsTask()
  {
    return mSlotsTask;
  }

  public void updateActionStatus()
  {
    mAttributesPanel.updateActionStatus();
  }

  public void openPage()
  {
    mPagesPanel.openPage();
  }

  public void openScenario()
  {
    mScenariosPanel.openScenario();
  }
 
}
