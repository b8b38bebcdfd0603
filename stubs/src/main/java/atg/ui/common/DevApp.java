// Stand-in for the client host's application object: the main frame, status line, progress bar, the
// project model of the running client and the host's resource strings, colors and sizes (bundle
// atg.ui.common.DevAppResources, plus the bundles modules add).
package atg.ui.common;

import atg.ui.common.model.ProjectModel;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class DevApp {
  private static DevApp sGlobalApp = new DevApp();
  private static Frame sMainFrame;
  private static String sStatusText = "";
  private static final List sBundles = new ArrayList();
  static { sBundles.add(ResourceBundle.getBundle("atg.ui.common.DevAppResources")); }

  private ProjectModel mProjectModel;
  private boolean mConfirmAutoAddToProcess;

  public static DevApp getGlobalApp() { return sGlobalApp; }
  public static DevApp getDeveloperPreferences() { return sGlobalApp; }
  public ProjectModel getProjectModel() { return mProjectModel; }
  public void setProjectModel(ProjectModel pModel) { mProjectModel = pModel; }
  public boolean isConfirmAutoAddToProcess() { return mConfirmAutoAddToProcess; }

  public static Frame getMainFrame() { return sMainFrame; }
  public static void setMainFrame(Frame pFrame) { sMainFrame = pFrame; }
  public static String getAppStatusText() { return sStatusText; }
  public static void setAppStatusText(String pText) { sStatusText = pText == null ? "" : pText; }
  public static void activateAppProgressBar(Object pOwner, int pMin, int pMax) {}
  public static void incrementAppProgressBar(Object pOwner, int pAmount) {}
  public static void releaseAppProgressBar(Object pOwner) {}

  public static void addResourceBundle(String pName, DevResourceBundle pBundle, Class pClass) {
    if (pBundle != null && pBundle.getBundle() != null) sBundles.add(pBundle.getBundle());
  }
  public static String getResourceString(String pKey) {
    for (int i = sBundles.size() - 1; i >= 0; i--) {
      try { return ((ResourceBundle) sBundles.get(i)).getString(pKey); }
      catch (MissingResourceException e) {}
    }
    return null;
  }
  public static Color getResourceColor(String pKey) {
    String v = getResourceString(pKey);
    return v == null ? Color.black : UIUtilities.parseEncodedColor(v);
  }
  public static int getResourceInt(String pKey) {
    String v = getResourceString(pKey);
    return v == null ? 0 : UIUtilities.parseInt(v);
  }
  public static Dimension getResourceSize(String pKey) {
    String v = getResourceString(pKey);
    if (v == null) return new Dimension(0, 0);
    String[] wh = v.split(",");
    return new Dimension(UIUtilities.parseInt(wh[0]), UIUtilities.parseInt(wh[wh.length - 1]));
  }
}
