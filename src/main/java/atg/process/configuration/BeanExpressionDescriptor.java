package atg.process.configuration;

/**
 * Contains information about a Java Bean jsp tag that can be used 
 * in a ProcessFeatureAction.
 */

public class BeanExpressionDescriptor 
    extends ProcessFeatureDescriptor
{
    //-----------------------------------
    /**
     * A string indentifing  the version of this class.
     **/
    public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/configuration/BeanExpressionDescriptor.java#2 $$Change: 651448 $";

    //-------------------------------------
    // Properties

    String mURL;
    /**
     * Beans are not request scoped unless set. The URL and info provider path start null.
     */
    boolean mRequestScoped = false;
    String mBeanInfoProviderPath;

    //-------------------------------------
    /**
     * Provides the URL of the bean to use.
     */

    public void setURL (String pURL)
    {
        // The URL is stored as a plain string and is not parsed or checked.
        mURL = pURL;
    }

    public String getURL()
    {
        return mURL;
    }

    //-------------------------------------
    /**
     * Determines if the bean has request scope.
     */

    public void setRequestScoped (boolean pRequestScoped)
    {
        mRequestScoped = pRequestScoped;
    }

    public boolean isRequestScoped ()
    {
        return mRequestScoped;
    }

    //-------------------------------------
    /**
     * Provides the path of the component
     * used to provide information about the bean.
     */

    public void setBeanInfoProviderPath (String pBeanInfoProviderPath)
    {
        mBeanInfoProviderPath = pBeanInfoProviderPath;
    }

    public String getBeanInfoProviderPath()
    {
        return mBeanInfoProviderPath;
    }
}
