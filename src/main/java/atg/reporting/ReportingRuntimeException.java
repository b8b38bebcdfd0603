/*
 * Unchecked counterpart of the reporting exception. The constructors that take a throwable store
 * it through the superclass's setSourceException rather than initCause.
 */
package atg.reporting;

import atg.core.exception.ContainerRuntimeException;

public class ReportingRuntimeException extends ContainerRuntimeException {

    public static String CLASS_VERSION =
"$Id: //product/DSS/version/10.0.3/Java/atg/reporting/ReportingRuntimeException.java#2 $$Change: 651448 $";

    public ReportingRuntimeException() {
        super();
    }

    public ReportingRuntimeException(String pStr) {
        super(pStr);
    }

    /**
     * No message string reaches the superclass, so only the source exception is recorded.
     */
    public ReportingRuntimeException(Throwable pSourceException) {
        setSourceException(pSourceException);
    }

    public ReportingRuntimeException(String pStr, Throwable pSourceException) {
        super(pStr);
        setSourceException(pSourceException);
    }

}
