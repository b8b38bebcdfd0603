// Stand-in for the host's component state as sent to the admin client: a copy of a live component's
// properties that remembers which ones the client set, so only those are applied back.
package atg.ui.component.model;

import atg.nucleus.ConfigurationProperty;
import atg.nucleus.SimpleConfigurationState;
import java.util.LinkedHashSet;
import java.util.Set;

public class ComponentStateCopy extends SimpleConfigurationState {
  private final Set mChanged = new LinkedHashSet();
  private boolean mCopying = true;

  public ComponentStateCopy(Class pClass) throws java.beans.IntrospectionException { super(pClass); }
  void copied() { mCopying = false; }
  public void setProperty(String pName, ConfigurationProperty pValue) {
    super.setProperty(pName, pValue);
    if (!mCopying) mChanged.add(pName);
  }
  /** The properties set since the copy was made. */
  public Set getChangedProperties() { return mChanged; }
}
