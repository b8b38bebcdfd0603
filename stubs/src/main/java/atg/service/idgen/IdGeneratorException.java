// Stand-in for the host's id generator exception.
package atg.service.idgen;

public class IdGeneratorException extends Exception {
  public IdGeneratorException(String pMsg) { super(pMsg); }
}
