package atg.reporting.service.md;

import atg.md.CellMetaData;
import atg.md.MDException;
import atg.md.VariableMetaData;

import java.io.Serializable;

//------------------------------------------------------------------------------
//------------------------------------------------------------------------------
/**
 * This class contains the meta-data for a cell in a result set.
 */

public class CellMetaDataImpl implements CellMetaData, Serializable
 {

//------------------------------------------------------------------------------
// Class memebers
//------------------------------------------------------------------------------

    /**
     * Class version string
     */

    public static String CLASS_VERSION =
               "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/service/md/CellMetaDataImpl.java#2 $$Change: 651448 $";

    /**
     * Used during serialization to ensure binary compatibility.
     */

    static final long serialVersionUID = -9128319457631979833L;


    /**
     * Stores the data dictionary.
     */

    VariableMetaData[] mVariableMetaData;

//------------------------------------------------------------------------------
// Properties accessors
//------------------------------------------------------------------------------

    /**
     * Sets the data dictionary.
     */

    void setVariableMetaData (VariableMetaData[] pVariableMetaData)
       {
        mVariableMetaData = pVariableMetaData;
       }

   /**
    * Returns the data dictionary.
    */

    public VariableMetaData[] getVariableMetaData ()
       {
        return mVariableMetaData;
       }


//------------------------------------------------------------------------------
// Constructors
//------------------------------------------------------------------------------

    /**
     * Creates new cell meta-data.
     */

    public CellMetaDataImpl (VariableMetaData[] pVariableMetaData)
       {
        // The array is neither checked nor copied. With a null array, getNumVariables throws
        // NullPointerException.
        setVariableMetaData (pVariableMetaData);
       }

//------------------------------------------------------------------------------
// Variable searching methods
//------------------------------------------------------------------------------

   /**
    * Returns TRUE if the specified index is valid.
    */

    boolean validVarIndx (int pVarIndx) throws MDException
       {
        // The valid range is 0 to length minus 1, e.g. three entries accept 0, 1 and 2.
        if (pVarIndx >= 0 && pVarIndx < getNumVariables())
            return true;
        else
            return false;
       }

   /**
    * Returns the index for the variable having the specified name.
    * Returns -1 if the variable is not found.
    */

    int getVarIndx (String pVarName) throws MDException
       {
        int numVars = getNumVariables();

        // The first match wins, and names are compared case-sensitively with equals.
        for (int i=0; i<numVars; i++)
            if (pVarName.equals(getVariableMetaData(i).getVariableName()))
                return i;

        return -1;
       }

//------------------------------------------------------------------------------
// Cell meta data methods
//------------------------------------------------------------------------------

   /**
    * Returns the number of variables in this cell.
    */

    public int getNumVariables () throws MDException
       {
        // The count is the array length. An empty array gives 0, which makes every index invalid.
        return getVariableMetaData().length;
       }

   /**
    * Returns the meta-data for the variable having the specified index.
    */

    public VariableMetaData getVariableMetaData (int pVarIndx) throws MDException
       {
        // An out-of-range index gives MDException with the invalidIndex message instead of an
        // array exception.
        if (!validVarIndx(pVarIndx))
            throw new MDException(DatasetDomainResources.format("invalidIndex", new Integer(pVarIndx)));
        else
            return getVariableMetaData()[pVarIndx];
       }


   /**
    * Returns the meta-data for the variable having the specified name.
    */

    public VariableMetaData getVariableMetaData (String pVariableName) throws MDException
       {
        int varIndx = getVarIndx(pVariableName);

        // An unknown name gives MDException with the invalidName message.
        if (varIndx < 0)
            throw new MDException(DatasetDomainResources.format("invalidName", pVariableName));
        else
            return getVariableMetaData(varIndx);
       }

//------------------------------------------------------------------------------
// Diagnostic methods
//------------------------------------------------------------------------------

    public String toString ()
       {
        StringBuffer buff = new StringBuffer();

        // The brackets are always written, so an empty array prints "[]".
        buff.append("[");

        // An MDException is swallowed, and the closing bracket is still added.
        try
           {
            for (int i=0; i<getNumVariables(); i++)
               {
                buff.append(getVariableMetaData(i));

                // A comma goes only between entries, never after the last one.
                if (i < getNumVariables() - 1)
                    buff.append(",");
               }
           }

        catch (MDException mde)
           {
           }

        buff.append("]");

        return buff.toString();
       }

 }
