// Stand-in for the client host's ComponentConfigInfo: a component's configuration in one layer.
package atg.ui.component.model;

public class ComponentConfigInfo {
  private final atg.nucleus.ConfigurationState mState;
  public ComponentConfigInfo(atg.nucleus.ConfigurationState pState) { mState = pState; }
  public atg.nucleus.ConfigurationState getState() { return mState; }
}
