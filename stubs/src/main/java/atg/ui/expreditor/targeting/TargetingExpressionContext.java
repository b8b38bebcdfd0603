// Stand-in for the client framework's TargetingExpressionContext: an expression context that knows the
// repository and item type in scope and tells listeners when they change.
package atg.ui.expreditor.targeting;

import atg.beans.DynamicBeanInfo;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class TargetingExpressionContext extends atg.ui.expreditor.ExpressionContext {
  private final PropertyChangeSupport mSupport = new PropertyChangeSupport(this);
  private String mItemRepository;
  private String mItemType;
  private DynamicBeanInfo mOperatorBeanInfo;

  public void addPropertyChangeListener(PropertyChangeListener pListener) { mSupport.addPropertyChangeListener(pListener); }
  public void removePropertyChangeListener(PropertyChangeListener pListener) { mSupport.removePropertyChangeListener(pListener); }
  public void firePropertyChange(String pName, Object pOld, Object pNew) { mSupport.firePropertyChange(pName, pOld, pNew); }
  public String getItemRepository() { return mItemRepository; }
  public void setItemRepository(String pRepository) {
    String old = mItemRepository;
    mItemRepository = pRepository;
    firePropertyChange("itemRepository", old, pRepository);
  }
  public String getItemType() { return mItemType; }
  public void setItemType(String pType) {
    String old = mItemType;
    mItemType = pType;
    firePropertyChange("itemType", old, pType);
  }
  /** The bean info whose properties decide which comparison operators are offered. */
  public void setSupportedOperatorsFromBeanInfo(DynamicBeanInfo pInfo) { mOperatorBeanInfo = pInfo; }
  public DynamicBeanInfo getOperatorBeanInfo() { return mOperatorBeanInfo; }
}
