// Stand-in for the client framework's PropertyChoiceExpression: a choice among the properties of a bean
// info (getChoiceBeanInfo), filtered by getPropertyFilter; one token per property.
package atg.ui.expreditor;

import atg.beans.DynamicBeanInfo;
import atg.beans.DynamicPropertyDescriptor;
import atg.ui.common.model.PropertyFilter;
import java.util.ArrayList;
import java.util.List;

public class PropertyChoiceExpression extends ChoiceExpression implements RefreshableExpression {
  public static final TokenConstruct INVALID_TOKEN = new TokenConstruct("?");
  private String[] mPath = new String[0];
  private DynamicPropertyDescriptor[] mProperties = new DynamicPropertyDescriptor[0];

  public DynamicBeanInfo getChoiceBeanInfo() throws java.beans.IntrospectionException, atg.security.SecurityException { return null; }
  public PropertyFilter getPropertyFilter() { return null; }

  public void initialize() {
    super.initialize();
    refresh();
  }

  public void refresh() {
    DynamicBeanInfo info;
    try { info = getChoiceBeanInfo(); }
    catch (Exception e) { info = null; }
    List props = new ArrayList();
    DynamicPropertyDescriptor[] all = info == null ? null : info.getPropertyDescriptors();
    PropertyFilter filter = getPropertyFilter();
    for (int i = 0; all != null && i < all.length; i++)
      if (filter == null || filter.acceptProperty(all[i])) props.add(all[i]);
    mProperties = (DynamicPropertyDescriptor[]) props.toArray(new DynamicPropertyDescriptor[props.size()]);
    Expression[] tokens = new Expression[mProperties.length];
    for (int i = 0; i < tokens.length; i++) {
      TokenConstruct t = new TokenConstruct(mProperties[i].getName());
      t.setDescription(mProperties[i].getDisplayName());
      tokens[i] = t.createExpression(getContext());
    }
    setElements(tokens);
    if (mPath.length > 0) setPropertyPath(mPath);
  }

  public String[] getPropertyPath() { return mPath; }

  /** Selects the property named by the path's first name; false when there is none. */
  public boolean setPropertyPath(String[] pPath) {
    mPath = pPath;
    for (int i = 0; pPath.length > 0 && i < mProperties.length; i++)
      if (mProperties[i].getName().equals(pPath[0])) { setChoiceIndex(i); return true; }
    return false;
  }

  public ExpressionType getType() {
    int i = getChoiceIndex();
    if (i < 0 || i >= mProperties.length || mProperties[i].getPropertyType() == null) return ExpressionType.ANY;
    return new ClassType(mProperties[i].getPropertyType());
  }
}
