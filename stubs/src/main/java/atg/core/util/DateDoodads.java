// Stand-in for the host's date formatting helper.
package atg.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateDoodads {
  public static String dateTimeString(Date pDate) {
    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(pDate);
  }
}
