// Stands in for the host's collection-filter exception.
package atg.service.collections.filter;

public class FilterException extends Exception
{
  public FilterException(String pMessage) { super(pMessage); }
  public FilterException(Throwable pCause) { super(pCause); }
}
