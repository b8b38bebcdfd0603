package atg.ui.slots;

import atg.ui.component.model.ComponentTreeObject;

import java.awt.Component;

/**
 * A SlotEditorCard is an interface that allows for different groupings of
 * information to be shown when editing a slot. It is primarily used in
 * conjunction with the {@link SlotEditorPanel} and the
 * {@link atg.ui.slots.SlotsTask}
 */
public interface SlotEditorCard {
  /**
   * SlotEditorPanel calls setSlot on a card only when the card is selected with a different slot,
   * or on a forced reload, so setSlot is where a card refreshes its contents. The card name is
   * also the CardLayout key.
   */
  public static final String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/slots/SlotEditorCard.java#2 $$Change: 651448 $";

  /**
   * Get the slot to be viewed.
   *
   * @return the slot to be viewed
   */
  public ComponentTreeObject getSlot();

  /**
   * Set the slot to be viewed.
   */
  public void setSlot(ComponentTreeObject pSlot);

  /**
   * The unique name associated with this card, used as the card name
   * when it is shown in a CardLayout.
   *
   * @return the name associated with this card
   */
  public String getCardName();

  /**
   * Sets the card name.
   *
   * @param pCardName The name of the card. Must be unique in conjunction
   *                  with the SlotEditorPanel associated with this card.
   */
  public void setCardName(String pCardName);

  /**
   * Get the SlotEditorPanel associated with this card.
   *
   * @return the SlotEditorPanel associated with this card
   */
  public SlotEditorPanel getSlotEditorPanel();

  /**
   * Get the component that is the content panel, or root component, associated with this card.
   *
   * @return the component that is the content panel
   */
  public Component getContentPanel();
}
