// Stand-in for the host's registry descriptor whose values can be set.
package atg.service.registry;

public interface MutableDescriptor extends Descriptor {
  void setValue(String pKey, String pValue);
}
