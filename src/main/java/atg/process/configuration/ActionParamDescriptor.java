package atg.process.configuration;

/**
 * Describes ActionParameters for a particular Action.
 */

public class ActionParamDescriptor extends ProcessFeatureDescriptor
{
    //-----------------------------------
    /**
     * A string indentifing  the version of this class.
     **/
    public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/process/configuration/ActionParamDescriptor.java#2 $$Change: 651448 $";

    //-----------------------------------
    // Properties

    boolean mRequired;
    /**
     * The parent descriptor is assigned by setActionParameters or setConditionParameters, not
     * here. If a parameter is shared between descriptors, the last one set becomes its parent.
     */
    String mParameterClassName;
    String mRepositoryName;
    String mRepositoryItemType;
    String mConstructName;

    //-------------------------------------
    /**
     * If <code>true</code>, this <code>ActionParamDescriptor</code> is
     * required.
     */

    public boolean isRequired()
    {
        return mRequired;
    }

    public void setRequired (boolean pRequired)
    {
        mRequired = pRequired;
    }

    //-------------------------------------
    /**
     * Provides the fully-qualified name of the any class 
     * representing a parameter value.
     */

    public String getParameterClassName()
    {
        return mParameterClassName;
    }

    public void setParameterClassName (String pParameterClassName)
    {
        mParameterClassName = pParameterClassName;
    }

    //-------------------------------------
    /**
     * Returns the name of the repository corresponding to a parameter that is 
     * represented by a <code>RepositoryItem</code> value.
     */

    public String getRepositoryName()
    {
        // Repository name and item type are plain strings. Nothing here checks them against the
        // parameter class name.
        return mRepositoryName;
    }

    public void setRepositoryName (String pRepositoryName)
    {
        mRepositoryName = pRepositoryName;
    }

    //-------------------------------------
    /**
     * Returns the type of the <code>RepositoryItem</code> that is expected
     * by the parameter.
     */

    public String getRepositoryItemType()
    {
        return mRepositoryItemType;
    }

    public void setRepositoryItemType (String pRepositoryItemType)
    {
        mRepositoryItemType = pRepositoryItemType;
    }

    //-------------------------------------
    /**
     * Returns the name of the construct used to create the value for
     * the parameter. This can be constructed using Java Constructs,
     * JXPath Constructs, or variable substitution of the segmentlet/process
     * context using $ notation.
     */

    public String getConstructName()
    {
        // The construct name is stored as given and is neither resolved nor checked here.
        return mConstructName;
    }

    public void setConstructName (String pConstructName)
    {
        mConstructName = pConstructName;
    }
}
