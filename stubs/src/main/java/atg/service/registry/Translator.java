// Stand-in for the host's marker interface of registry item translators.
package atg.service.registry;

public interface Translator {
}
