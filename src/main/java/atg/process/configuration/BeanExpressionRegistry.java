package atg.process.configuration;

import java.io.Serializable;

/**
 * Provides a list of bean expression descriptors.
 */

public class BeanExpressionRegistry implements Serializable
{
    //-----------------------------------
    /**
     * A string indentifing  the version of this class.
     **/
    public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/configuration/BeanExpressionRegistry.java#2 $$Change: 651448 $";

    //-----------------------------------
    /**
     * Contains the list of BeanExpressionDescriptors.
     */

    BeanExpressionDescriptor[] mBeanExpressions;

    public BeanExpressionDescriptor[] getBeanExpressions()
    {
        return mBeanExpressions;
    }

    /**
     * The array is stored as given and null is accepted. Nothing is done to its elements.
     */
    public void setBeanExpressions (BeanExpressionDescriptor[] pBeanExpressions)
    {
        mBeanExpressions = pBeanExpressions;
    }
}
