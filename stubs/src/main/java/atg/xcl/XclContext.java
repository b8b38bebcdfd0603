// Stand-in for the client framework's XclContext: the named elements a template built (constructs, actions,
// components, icons), the inputs put in before building ("Task", "Dialog", ...) and the bundles its text
// keys come from.
package atg.xcl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class XclContext {
  private final Map mElements = new HashMap();
  private final List mBundles = new ArrayList();

  public Object getElement(String pName) { return mElements.get(pName); }
  public void putElement(String pName, Object pElement) { mElements.put(pName, pElement); }
  public Map getElements() { return mElements; }

  public void addBundle(ResourceBundle pBundle) { if (pBundle != null) mBundles.add(0, pBundle); }

  /** The text for pKey from the bundles added, newest first; the key itself when none has it. */
  public String getResourceString(String pKey) {
    for (int i = 0; i < mBundles.size(); i++) {
      try { return ((ResourceBundle) mBundles.get(i)).getString(pKey); }
      catch (MissingResourceException e) {}
    }
    return pKey;
  }
}
