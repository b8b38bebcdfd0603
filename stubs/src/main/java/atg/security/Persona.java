/* Stand-in for the host's persona: an identity (user or group) that ACL entries name. */
package atg.security;

public interface Persona {
  /** The name ACL strings use for this persona. */
  String getName();

  /** The authority that issued this persona. */
  UserAuthority getUserAuthority();

  /** True if this persona is pPersona or belongs to it (directly or through groups). */
  boolean isMemberOf(Persona pPersona);
}
