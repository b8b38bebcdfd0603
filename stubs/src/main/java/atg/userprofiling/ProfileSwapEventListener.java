// Stand-in for the host's atg.userprofiling.ProfileSwapEventListener: told when a Profile swaps its item.
package atg.userprofiling;

public interface ProfileSwapEventListener {
  void receiveSwapEvent(ProfileSwapEvent pEvent);
}
