package atg.reporting.dataset;

/**
 * Interface allow a dataset to take any logger as decoupling.
 */
public interface DatasetLogger {
    /**
     * Class version string
     */
    public static String CLASS_VERSION =
      "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/dataset/DatasetLogger.java#2 $$Change: 651448 $";

  /**
    *  Return to dataset whether the service is valid to continue.
    *
    *  @return - boolean service validity, for dataset activation validity
    */
    public boolean isValid();

    /**
     * Configures logger
     * @param inDataset dataset object that holds information
     * @param inMapper mapper object that holds information
     */
    public void  configureDatasetMapperInfo(Dataset inDataset,
                                            Mapper inMapper);

    /**
     * Activates logger.
     */
    public void activate();

}
