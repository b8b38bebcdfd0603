package atg.process.api.time;

/**
 *  TimePatternClause
 *  <p>
 *  Marker interface for time of day, or range of time of day.
 *  @version $Id: //product/DSS/version/10.0.3/Java/atg/process/api/time/TimePatternClause.java#2 $
 */
public interface TimePatternClause {
//-------------------------------------------------------------------------
	public static String CLASS_VERSION = 
		"$Id: //product/DSS/version/10.0.3/Java/atg/process/api/time/TimePatternClause.java#2 $$Change: 651448 $";

}
