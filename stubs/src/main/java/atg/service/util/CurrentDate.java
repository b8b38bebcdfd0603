// Stand-in for the host's current date service (the clock conditions are tested against).
package atg.service.util;

import atg.nucleus.GenericService;
import java.util.Date;

public class CurrentDate extends GenericService {
  public Date getTimeAsDate() { return new Date(); }
  public long getTime() { return System.currentTimeMillis(); }
}
