/*
 * Checked exception for reporting failures. The constructors that take a throwable attach it as
 * the cause through initCause.
 */
package atg.reporting;

import atg.core.exception.ContainerException;

public class ReportingException extends ContainerException {

    public static String CLASS_VERSION =
"$Id: //product/DSS/version/10.0.3/Java/atg/reporting/ReportingException.java#2 $$Change: 651448 $";

    public ReportingException() {
        super();
    }

    public ReportingException(String pStr) {
        super(pStr);
    }

    /**
     * No message is passed here, so the exception carries only the attached cause.
     */
    public ReportingException(Throwable pSourceException) {
        initCause(pSourceException);
    }

    public ReportingException(String pStr, Throwable pSourceException) {
        super(pStr);
        initCause(pSourceException);
    }

}
