package atg.reporting.service.md;

import atg.md.Cell;
import atg.md.CellMetaData;
import atg.md.MDException;

import java.io.Serializable;

//------------------------------------------------------------------------------
//------------------------------------------------------------------------------
/**
 * This class models a cell in a result set.
 */

public class CellImpl implements Cell, Serializable
 {

//------------------------------------------------------------------------------
// Class memebers
//------------------------------------------------------------------------------

    /**
     * Class version string
     */

    public static String CLASS_VERSION =
               "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/service/md/CellImpl.java#2 $$Change: 651448 $";

    /**
     * Used during serialization to ensure binary compatibility.
     */

    static final long serialVersionUID = -3438784022284769391L;

    /**
     * Stores meta-data about this cell.
     */

    CellMetaData mCellMetaData;


    /**
     * Stores the variables in this cell.
     */

    Object[] mVariables;

//------------------------------------------------------------------------------
// Properties accessors
//------------------------------------------------------------------------------

    /**
     * Sets the meta-data for this cell.
     */

    void setCellMetaData (CellMetaData pCellMetaData)
       {
        mCellMetaData = pCellMetaData;
       }

    /**
     * Returns the meta-data for this cell.
     */

    public CellMetaData getCellMetaData ()
       {
        return mCellMetaData;
       }

    /**
     * Sets the variables in this cell.
     */

    void setVariables (Object[] pVariables)
       {
        mVariables = pVariables;
       }

    /**
     * Returns the variables in this cell.
     */

    public Object[] getVariables ()
       {
        // This returns the stored array itself, so changes to it by a caller show in the cell.
        return mVariables;
       }

//------------------------------------------------------------------------------
// Constructors
//------------------------------------------------------------------------------

    /**
     * Creates a new cell.
     */

    public CellImpl (CellMetaData pCellMetaData,                                 
                         Object[] pVariables) throws MDException
       {
        // number of variables must match meta-data definition.

        if (pVariables.length != pCellMetaData.getNumVariables())
            throw new MDException();

        // Fields are set only after the length check passes, so at construction the variable count
        // matches the meta-data. The array is kept as passed, not copied.
        setCellMetaData  (pCellMetaData);
        setVariables     (pVariables);
       }

//------------------------------------------------------------------------------
// Variable searching methods
//------------------------------------------------------------------------------

   /**
    * Returns TRUE if the specified index is valid.
    */

    boolean validVarIndx (int pVarIndx) throws MDException
       {
        // The bound comes from the meta-data, not the array length.
        if (pVarIndx >= 0 && pVarIndx < getCellMetaData().getNumVariables())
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
        // This is a linear search in which the first match wins when names repeat. A null name
        // throws NullPointerException from equals.
        int numVars = getCellMetaData().getNumVariables();

        for (int i=0; i<numVars; i++)
            if (pVarName.equals(getCellMetaData().getVariableMetaData(i).getVariableName()))
                return i;

        return -1;
       }

//------------------------------------------------------------------------------
// Cell methods
//------------------------------------------------------------------------------

   /**
    * Returns the variable having the specified index.
    */

    public Object getVariable (int pVarIndx) throws MDException
       {
        // The index is checked first, so an out-of-range index gives MDException rather than
        // ArrayIndexOutOfBoundsException.
        if (!validVarIndx(pVarIndx))
            throw new MDException(DatasetDomainResources.format("invalidIndex", new Integer(pVarIndx)));
        else
            return getVariables()[pVarIndx];
       }


   /**
    * Returns the variable having the specified name.
    */

    public Object getVariable (String pVariableName) throws MDException
       {
        // The name is resolved to an index and read through the index path, which checks the range
        // again.
        int varIndx = getVarIndx(pVariableName);

        if (varIndx < 0)
            throw new MDException(DatasetDomainResources.format("invalidName", pVariableName));
        else
            return getVariable(varIndx);
       }

//------------------------------------------------------------------------------
// Diagnostic methods
//------------------------------------------------------------------------------

    public String toString ()
       {
        StringBuffer buff = new StringBuffer();

        // Meta-data text comes first, followed directly by the values with no separator between
        // them, e.g. meta-data text then "1,2".
        buff.append(getCellMetaData());

        // An MDException silently ends the loop, and the partial text is returned.
        try
           {
            for (int i=0; i<getCellMetaData().getNumVariables(); i++)
               {
                buff.append(getVariable(i));

                // A comma goes only between values, never after the last one.
                if (i < getCellMetaData().getNumVariables() - 1)
                    buff.append(",");
               }
           }

        catch (MDException mde)
           {
           }

        return buff.toString();
       }

 }
