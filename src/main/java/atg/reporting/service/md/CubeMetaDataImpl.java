package atg.reporting.service.md;

import atg.md.CellMetaData;
import atg.md.CubeMetaData;
import atg.md.DimensionMetaData;
import atg.md.MDException;

import java.io.Serializable;

/**
 * <p>Meta data of a multi-dimension container</p>
*/
public class CubeMetaDataImpl
  implements CubeMetaData,
	     Serializable
{

  /**
   * Class version string
   **/

  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/service/md/CubeMetaDataImpl.java#2 $"+
    "$Change: 651448 $";

  /**
   * Serializable version
   **/

  static final long serialVersionUID = 4833183197107938184L;

  //------------------------------------------------------------------------
  // Member variables
  //------------------------------------------------------------------------

  /**
   * Dimensions definition array.
   * Each element is associated with a dimension rank (position)
   */
  DimensionMetaData[] mDimensionMetaData;

  /**
   * Set the dimension meta data array
   * @param pDimensionMetaData the dimension meta data array
   **/
  void setDimensionMetaData (DimensionMetaData[] pDimensionMetaData)
  {
    mDimensionMetaData = pDimensionMetaData;
  }

  /**
   * Get the dimension meta data array
   * @return the dimension meta data array
   **/
  public DimensionMetaData[] getDimensionMetaData ()
  {
    return mDimensionMetaData;
  }


  /**
   * The cell meta data
   */
  CellMetaData mCellMetaData;

  /**
   * Set the CellMetaData
   * @param pCellMetaData the CellMetaData
   **/
  void setCellMetaData (CellMetaData pCellMetaData)
  {
    mCellMetaData = pCellMetaData;
  }

  /**
   * Return the CellMetaData
   * @return  the CellMetaData
   **/
  public CellMetaData getCellMetaData ()
  {
    return mCellMetaData;
  }


  //------------------------------------------------------------------------
  // Public methods
  // Constructor
  //------------------------------------------------------------------------

  /**
   * Constructs an CubeMetaData object for the specified dimensions and cell.
   * @param pDimensionMetaData the array of DimensionMetaData objects
   * @param pCellMetaData the cell meta data
   * @exception MDException if no dimensions are given
   **/
  public CubeMetaDataImpl (DimensionMetaData[] pDimensionMetaData,
			   CellMetaData pCellMetaData)
    throws MDException
  {
    // A null array throws NullPointerException here and an empty one throws MDException with no
    // message, so an instance built this way has at least one dimension.
    if (pDimensionMetaData .
	length == 0)
      throw
	new MDException ();

    // Set the dimensions and cell
    setDimensionMetaData (pDimensionMetaData);
    // The caller's array is kept, not copied, so later changes to its elements show through here.
    setCellMetaData (pCellMetaData);
  }

 
  //------------------------------------------------------------------------
  // Protected methods
  // Utilities
  // Parameter validation
  //------------------------------------------------------------------------

  /**
   * Validates dimension index
   * @param pDimIndx a dimension index
   * @return <tt>true</tt> if the index is valid for the array,
   * <tt>false</tt> if it is not valid
   * @exception MDException of error if an error occurs
   **/
  boolean validDimIndx (int pDimIndx)
    throws MDException
  {
    // The valid range is 0 through getNumDimensions()-1.
    if (pDimIndx >= 0 && pDimIndx < getNumDimensions ())
      return true;
    else
      return false;
  }


  /**
   * Gets a dimension index
   * @param pDimensionName a dimension name
   * @return a dimension index
   * @exception MDException of error if an error occurs
   **/
  int getDimIndx (String pDimensionName)
    throws MDException
  {
    int numDims = getNumDimensions ();
    // The first matching name wins and -1 means none. A null name throws NullPointerException.
    for (int i=0; i<numDims; ++i)
      if (pDimensionName .
	  equals (getDimensionMetaData (i) .
		  getDimensionName ()))
	return i;
    return -1;
  }


  //------------------------------------------------------------------------------------------
  // Public methods
  // Implements the cubeMetaData interface
  //------------------------------------------------------------------------------------------

  /**
    * Gets the number of dimensions in the array
    * @return the number of dimensions in the array
    * @throws MDException
    */
  public int getNumDimensions ()
    throws MDException
  {
    // Dimension rank equals array position, so this count is also the upper bound for every
    // dimension index.
    return getDimensionMetaData () .
      length;
  }

    /**
     * Return the dimension meta data at specified index
     * @param pDimIndx a dimension index
     * @return the dimension meta data at specified index
     * @exception MDException of error if an error occurs
     */
    public DimensionMetaData getDimensionMetaData (int pDimIndx)
      throws MDException
    {
      // An out-of-range index gives MDException with the invalidIndex message instead of
      // ArrayIndexOutOfBoundsException.
      if (!validDimIndx (pDimIndx))
	throw new MDException
	  (DatasetDomainResources.format
	   (DatasetDomainResources.MSG_INVALIDINDEX,
	    new Integer (pDimIndx)));

      return getDimensionMetaData () [pDimIndx];
    }

  /**
   * Return the dimension meta data by name
   * @param pDimensionName the dimension name
   * @return the dimension meta data
   * @exception MDException of error if an error occurs
   **/
  public DimensionMetaData getDimensionMetaData (String pDimensionName)
    throws MDException
  {
    // Get the dimension index
    int dimIndx = getDimIndx (pDimensionName);
    // The -1 from getDimIndx becomes an MDException whose message names the dimension.
    if (dimIndx < 0)
      throw new MDException
	(DatasetDomainResources.format
	 (DatasetDomainResources.MSG_INVALIDNAME,
	  pDimensionName));

    // Get the dimension info
    return getDimensionMetaData (dimIndx);
  }

}
