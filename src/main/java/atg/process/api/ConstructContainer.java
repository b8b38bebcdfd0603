package atg.process.api;

/**
 * Interface for classes that contain source construct information.
 * Implementations include Condition, Event and Filter.
 *
 */
public interface ConstructContainer { 
  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/process/api/ConstructContainer.java#2 $$Change: 651448 $";
   /**
    * Returns the construct identifier that is associated with this object
    * or null
    * @return Construct identifier or null
    * @see #setConstruct
    */
   public String getConstruct();

   /**
    * Associate a construct identifier with this object.
    * @param pConstruct construct identifier
    * @see #getConstruct
    */
   public void setConstruct(String pConstruct);
}
