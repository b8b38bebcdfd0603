/* Stand-in for the host's aliased persona: a persona standing for another one. */
package atg.security;

public interface AliasedPersona extends Persona {
  /** The persona this alias stands for. */
  Persona getAliasedPersona();

  /** Follows aliases down to the real persona. */
  static Persona unalias(Persona pPersona) {
    while (pPersona instanceof AliasedPersona)
      pPersona = ((AliasedPersona) pPersona).getAliasedPersona();
    return pPersona;
  }
}
