// Stand-in for the host's atg.nucleus.ComponentState: the live property values of a running component.
package atg.nucleus;

public interface ComponentState extends ConfigurationState {
}
