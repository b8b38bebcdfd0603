/* Stand-in for the host's user authority: issues personae by name. */
package atg.security;

public interface UserAuthority {
  /** The persona with the given name, or null. */
  Persona getPersona(String pName);
}
