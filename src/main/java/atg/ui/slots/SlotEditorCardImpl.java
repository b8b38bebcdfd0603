package atg.ui.slots;

import atg.ui.component.model.ComponentTreeObject;

import java.awt.Component;

/**
 * A base implementation of a <TT>SlotEditorCard</TT>. This class holds on
 * to a slot and a reference to a <TT>SlotEditorPanel</TT>. Sub-classes of this
 * class must still decide what kind of <TT>Component</TT> is returned for
 * <TT>getContentPanel</TT>.
 */
public abstract class SlotEditorCardImpl
  implements SlotEditorCard
{
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/slots/SlotEditorCardImpl.java#2 $$Change: 651448 $";

  /**
   * Null until setSlot is first called. SlotEditorPanel compares it by identity to decide whether
   * a card needs a refresh.
   */
  private ComponentTreeObject mSlot;
  private String mCardName;
  private SlotEditorPanel mSlotEditorPanel;

  /**
   * Create the SlotEditorCardImpl.
   *
   * @param pSlotEditorPanel - the <TT>SlotEditorPanel</TT> associated with this
   * card
   */
  public SlotEditorCardImpl(
    SlotEditorPanel pSlotEditorPanel)
  {
    // This must stay in the constructor. Subclass field initializers run after this constructor
    // returns and may call getSlotEditorPanel(), as SlotPagesPanel's root selector does.
    mSlotEditorPanel = pSlotEditorPanel;
  }

  /**
   * Get the slot to be viewed.
   *
   * @return the slot to be viewed
   */
  public ComponentTreeObject getSlot()
  {
    return mSlot;
  }

  /**
   * Set the slot to be viewed.
   */
  public void setSlot(
    ComponentTreeObject pSlot)
  {
    // Subclasses override setSlot and call this first, so getSlot already returns the new slot
    // while they reload.
    mSlot = pSlot;
  }

  /**
   * The unique name associated with this card, used as the card name
   * when it is shown in a CardLayout.
   *
   * @return the name associated with this card
   */
  public String getCardName()
  {
    return mCardName;
  }

  /**
   * Sets the card name.
   *
   * @param pCardName The name of the card. Must be unique in conjunction
   *                  with the SlotEditorPanel associated with this card.
   */
  public void setCardName(
    String pCardName)
  {
    mCardName = pCardName;
  }

  /**
   * Get the SlotEditorPanel associated with this card.
   *
   * @return the SlotEditorPanel associated with this card
   */
  public SlotEditorPanel getSlotEditorPanel()
  {
    return mSlotEditorPanel;
  }

  /**
   * Get the component that is the content panel, or root component, associated with this card.
   * Sub-classes must define what kind of <TT>Component</TT> is returned.
   *
   * @return the component that is the content panel
   */
  public abstract Component getContentPanel();
}
