// Stand-in for the admin client host's ComponentDescriptorFactory (members the screens call).
package atg.ui.targeting.common.registry;

public interface ComponentDescriptorFactory {
}
