package atg.reporting.dataset;

import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.beans.DynamicPropertyDescriptor;

import java.beans.PropertyEditor;
import java.io.Serializable;

/**
 *  Representation of mapping information to be used by review
 *  and GUI tools to show characteristics of this attribute.
 **/
public class DatasetMapping
    implements Serializable, Comparable {

    /**
     *  Class version string
     */
    public static String CLASS_VERSION =
      "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/dataset/DatasetMapping.java#2 $$Change: 651448 $";

    /**
     * Serial version
     */
    static final long serialVersionUID = -8176190910833591023L;

    public static final int REPOSITORY_TYPE = 1;
    public static final int NORMAL_TYPE = 2;
    

    /**
     * ID given to any mapping that lacks a table or column name.
     */
    public static final String PLACEHOLDER = "expanded_placeholder";
    
    String mID = null;
    String mDisplayName = null;
    String mDatasetName = null;
    String mMapperName  = null;
    String mTableName   = null;
    String mColumnName  = null;
    String mPropertyName = null;
    String mDataType = null;
    String mComponentName = null;
    boolean mIsEnumerated = false;
    boolean mIsReferenced = false;
    boolean mIsVisible  = true;
    boolean mIsNormal = true;
    boolean mIsKey = false;
    boolean mIsTimeKey = false;

    DynamicPropertyDescriptor mPropertyDescriptor = null;
    String mItemDescriptorName  = null;
    MappingJoinModel mJoinModel  = null;
    DatasetMapping   mParentMapping = null;
    /**
     * Stays -1 until setTopN is called.
     */
    int              mTopN = -1;
    
    /**
     * Empty Constructor.
     */
    public DatasetMapping() {
    }

    /**
     * New constructor for a property mapping
     * @param pDatasetName is the name
     * @param pType will be the FQ type name (with java. prefix)
     * @param pPropertyName is the property name
     */
    public DatasetMapping(String pDatasetName, String pType, String pPropertyName) {
        // No table or column is given, so the ID of a property mapping is always PLACEHOLDER.
        this(null, pDatasetName, null, null, pType, pPropertyName);
    }
    
    /**
     * New constructor for a table column mapping
     * @param pDatasetName is the name
     * @param pTableName is the name
     * @param pColumnName is the name
     * @param pType will be the FQ type name (with java. prefix)
     */
    public DatasetMapping(String pDatasetName, String pTableName, String pColumnName, String pType) {
        // No display name is given, so getDisplayName returns null until a property descriptor is
        // set.
        this(null, pDatasetName, pTableName, pColumnName, pType, null);
    }
    
    /**
     * New constructor for specifics mapping
     * @param pDisplayName is the display name
     * @param pDatasetName is the name
     * @param pTableName is the name
     * @param pColumnName is the name
     * @param pType will be the FQ type name (with java. prefix)
     */
    public DatasetMapping(String pDisplayName, String pDatasetName, String pTableName, String pColumnName, String pType) {
        this(pDisplayName, pDatasetName, pTableName, pColumnName, pType, null);
    }

    /**
     * New constructor for specifics mapping. The ID is built from table and
     * column name, or is the placeholder if either is missing.
     */
    public DatasetMapping(String pDisplayName, String pDatasetName, String pTableName, String pColumnName, String pType, String pPropertyName) {
        mDisplayName = pDisplayName;
        mDatasetName = pDatasetName;
        mTableName = pTableName;
        mColumnName = pColumnName;
        mDataType = pType;
        mPropertyName = pPropertyName;
        // For example, table "orders" and column "total" give "orders_total". Different pairs can
        // collide: "a_b" with "c" and "a" with "b_c" both give "a_b_c".
        if (( pTableName != null ) && (  pColumnName != null ))
                mID = pTableName + "_" + pColumnName;
        else
                mID = PLACEHOLDER;
    }
    
    /**
     * ID getter
     * @return String
     */
    public String getID() {
        return mID;
    }

    /**
     * ID setter
     * @param pID 
     */
    public void setID(String pID) {
        mID = pID;
    }

    /**
     * Display name getter
     * @return String
     */
    public String getDisplayName() {
        // Once a property descriptor is set, its name replaces mDisplayName. Only non-primary
        // parents add a prefix. With A primary, B under A and C under B, C shows "B.C" and A never
        // appears.
        if ( mPropertyDescriptor == null )
                return mDisplayName;
        else {
                String displayname = mPropertyDescriptor.getDisplayName();
                if ( mParentMapping != null && ! mParentMapping.isPrimary() )
                        displayname = mParentMapping.getDisplayName() + "." + displayname;
                return displayname;
        }
    }

    /**
     * Dataset name getter
     * @return String
     */
    public String getDatasetName() {
        return mDatasetName;
    }

    /**
     * Dataset name setter
     * @param pDatasetName 
     */
    public void setDatasetName(String pDatasetName) {
        mDatasetName = pDatasetName;
    }

    /**
     * Mapper name getter
     * @return String
     */
    public String getMapperName() {
        return mMapperName;
    }

    /**
     * Mapper name setter
     * @param pMapperName 
     */
    public void setMapperName(String pMapperName) {
        mMapperName = pMapperName;
    }

    /**
     * Table name getter
     * @return String
     */
    public String getTableName() {
        return mTableName;
    }

    /**
     * Column name getter
     * @return String
     */
    public String getColumnName() {
        return mColumnName;
    }

    /**
     * Getter
     * @return String
     */
    public String getPropertyName() {
        return mPropertyName;
    }

    /**
     * Setter
     * @param pName 
     */
    public void setPropertyName(String pName) {
        mPropertyName = pName;
    }
    
    /**
     * Data type getter
     * @return String
     */
    public String getType() {
        return mDataType;
    }

    /**
     * Data type setter
     * @param pType 
     */
    public void setType(String pType) {
        mDataType = pType;
    }
    
    /**
     * Getter
     * @return Class type of the dataset mapping
     */
    public Class getTypeClass() {
        Class theClass = null;
        try {
            // mDataType must be a fully qualified class name such as "java.lang.String". An
            // unknown name yields null.
            theClass = Class.forName( mDataType );
        }
        catch( ClassNotFoundException e ){
        }
        return theClass;
    }

    /**
     * Component name setter
     * @param pName 
     */
    public void setComponentName(String pName) {
        mComponentName = pName;
    }

    /**
     * Returns name of the component
     * @return String
     */
    public String getComponentName() {
        return mComponentName;
    }
    
    /**
     * Get the value that the database property editor of this mapping
     * gives for the given enumerated name.
     *
     * @param pName 
     * @return Object
     */
    public Object getValueFromEnumeratedName(String pName)
    {
        if ( mPropertyDescriptor == null ) 
            return null;

        // Only a GSAPropertyDescriptor supplies a database editor; any other descriptor type
        // yields null here.
        PropertyEditor editor = null;
        if ( mPropertyDescriptor instanceof GSAPropertyDescriptor )
                editor = ((GSAPropertyDescriptor)mPropertyDescriptor).createDBPropertyEditor();
        if ( editor == null )
            return null;
            
        // Under the PropertyEditor contract, setAsText may throw IllegalArgumentException for a
        // name the editor rejects.
        editor.setAsText(pName);
        Object result = editor.getValue();
        return result;
    }
    
    /**
     * Get the enumerated name that the database property editor of this
     * mapping gives for the given value.
     *
     * @param pValue 
     * @return String
     */
    public String getEnumeratedNameFromValue(Object pValue)
    {
        if ( mPropertyDescriptor == null ) 
            return null;

        // As above, only a GSAPropertyDescriptor can supply the editor.
        PropertyEditor editor = null;
        if ( mPropertyDescriptor instanceof GSAPropertyDescriptor )
                editor = ((GSAPropertyDescriptor)mPropertyDescriptor).createDBPropertyEditor();
        if ( editor == null )
            return null;
            
        editor.setValue( pValue );
        String result = editor.getAsText();
        return result;
    }
    
    /**
     * Get the string array that describes each enum as a tag in the
     * propertyEditor for this mapping.
     *
     * @return String array of enum tags
     */
    public String[] getEnumeratedNames()
    {
        if ( mPropertyDescriptor == null ) 
            return null;

        // Tags come from the UI editor, while the two conversions above use the database editor.
        PropertyEditor propertyEditor = mPropertyDescriptor.getUIPropertyEditor();

        if ( propertyEditor == null ) 
            return null;

        String[] tags = propertyEditor.getTags();
        return tags;
    }
    
    /**
     * Returns true if enumeration constraint is present, false otherwise
     * @return boolean
     */
    public boolean isEnumerated() {
        return mIsEnumerated;
    }

    /**
     * Setter 
     * @param pIsEnumerated 
     */
    void setIsEnumerated(boolean pIsEnumerated) {
        mIsEnumerated = pIsEnumerated;
    }

    /**
     * Setter
     * @param pIsReferenced
     */
    public void setIsReferenced(boolean pIsReferenced) {
        mIsReferenced = pIsReferenced;
    }
    
    /**
     * @return if it is an indirect mapped property
     */
    public boolean isReferenced() {
        return mIsReferenced;
    }

    /**
     * Setter
     * @param pIsVisible 
     */
    void setIsVisible(boolean pIsVisible) {
        mIsVisible = pIsVisible;
    }

    /**
     * Returns value of visible attribute
     * @return boolean
     */
    public boolean isVisible() {
        return mIsVisible;
    }

    /**
     * Returns true if mapping is not visible
     *
     * @return boolean
     */
    public boolean isHidden() {
        return !mIsVisible;
    }

    /**
     * Returns true if mapping has a property name assigned
     * @return boolean
     */
    public boolean hasProperty() {
        return mPropertyName != null;
    }

    /**
     * Returns true if mapping has valid property, table and column names assigned
     * @return boolean
     */
    public boolean isRecordable() {
        // All three names are required, so mappings built by the property-only constructor are
        // never recordable.
        return mPropertyName != null &&
                mTableName != null &&
                mColumnName != null;
    }
    
    /**
     * Setter
     * @param pIsKey 
     */
    void setIsKey(boolean pIsKey) {
        mIsKey = pIsKey;
    }

    /**
     * Returns true if the mapping is a key mapping
     * @return boolean 
     */
    public boolean isKey() {
        return mIsKey;
    }

    /**
     * Getter
     * @return boolean
     */
    public boolean isPrimary() {
        // Whether a mapping is primary depends only on whether a parent is set.
        return mParentMapping == null;
    }

    /**
     * Setter
     * @param pTimeKey
     */
    public void setIsTimeKey(boolean pTimeKey) {
        mIsTimeKey = pTimeKey;
    }

    /**
     * Getter
     * @return boolean
     */
    public boolean isTimeKey() {
        return mIsTimeKey;
    }
    
    /**
     * Returns Property descriptor
     * @return DynamicPropertyDescriptor
     */
    public DynamicPropertyDescriptor getPropertyDescriptor() {
        return mPropertyDescriptor;
    }

    /**
     * Setter
     * @param pDescriptor 
     */
    public void setPropertyDescriptor(DynamicPropertyDescriptor pDescriptor) {
        mPropertyDescriptor = pDescriptor;
    }
    
    /**
     * Item descriptor getter
     * @return String
     */
    public String getItemDescriptorName() {
        return mItemDescriptorName;
    }

    /**
     * Item descriptor setter
     * @param pName 
     */
    public void setItemDescriptorName(String pName) {
        mItemDescriptorName = pName;
    }
    
    /**
     * Returns join model of this mapping
     * @return MappingJoinModel
     */
    public MappingJoinModel getJoinModel() {
        return mJoinModel;
    }

    /**
     * Join model setter
     * @param pJoinModel 
     */
    public void setJoinModel(MappingJoinModel pJoinModel) {
        mJoinModel = pJoinModel;
    }
    
    /**
     * Returns parent mapping for nested mappings, null for primaries
     * @return DatasetMapping
     */
    public DatasetMapping getParentMapping() {
        return mParentMapping;
    }

    /**
     * Setter
     * @param pMapping 
     */
    public void setParentMapping(DatasetMapping pMapping) {
        mParentMapping = pMapping;
    }
    
    /**
     * Returns the top N value of this mapping
     * @return int
     */
    public int getTopN() {
        return mTopN;
    }

    /**
     * Setter
     * @param pTopN 
     */
    public void setTopN(int pTopN) {
        mTopN = pTopN;
    }
    
    /**
     * Compare method, always compares by display name ignoring case
     *
     * @param pObject 
     * @return -1 if given object is null, otherwise the case-insensitive
     *   comparison of the display names
     * @throws ClassCastException if given object is not a DatasetMapping
     */
    public int compareTo(Object pObject) {
        if(pObject == null) {
            return -1;
        }
        if(pObject instanceof DatasetMapping) {
            DatasetMapping mapping = (DatasetMapping)pObject;
            // Mappings without a display name sort after those that have one.
            String name = getDisplayName();
            String otherName = mapping.getDisplayName();
            if (name == null)
                return (otherName == null) ? 0 : 1;
            if (otherName == null)
                return -1;
            return name.compareToIgnoreCase(otherName);
        }
        else
            throw new ClassCastException();
    }

  /**
    * Override toString() for easy identification in collections.
    * We use display name to compare and display the mapping, so
    * it will be returned from toString() also.
    *
    * @return String
   **/
    public String toString() {
        String name = getDisplayName();
        if( name == null ) {
            // With no display name, falls back to Object's class-and-hash string.
            name = super.toString();
        }
        return name;
    }
}
