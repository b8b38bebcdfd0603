// Stand-in for the client host's HubMenu: the navigation menu.
package atg.ui.hub;

public class HubMenu {
  private final HubNavigator mNavigator = new HubNavigator();
  public HubNavigator getHubNavigator() { return mNavigator; }
}
