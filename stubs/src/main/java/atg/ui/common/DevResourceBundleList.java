// Stand-in for the client framework's DevResourceBundleList: bundles searched newest first.
package atg.ui.common;

import java.util.ArrayList;
import java.util.List;

public class DevResourceBundleList {
  private final List mBundles = new ArrayList();
  public DevResourceBundleList() {}
  public DevResourceBundleList(String pName) { insertBundle(pName); }
  public void insertBundle(DevResourceBundle pBundle) { mBundles.add(0, pBundle); }
  public void insertBundle(String pName) { insertBundle(DevResourceBundle.getBundle(pName)); }
  public String getString(String pKey) {
    for (int i = 0; i < mBundles.size(); i++) {
      String s = ((DevResourceBundle) mBundles.get(i)).lookup(pKey);
      if (s != null) return s;
    }
    return pKey;
  }
}
