package atg.reporting.service.md;

import atg.md.Cell;
import atg.md.CellMetaData;
import atg.md.Cube;
import atg.md.CubeIterator;
import atg.md.CubeMetaData;
import atg.md.Cubes;
import atg.md.Dimension;
import atg.md.LevelIndex;
import atg.md.MDException;
import atg.md.MemberIndex;
import atg.md.UnsupportedException;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;

/**
 * <p>An <tt>CubeImpl</tt> object is a multi-dimensional matrix of
 * <tt>CellImpl</tt> objects.</p>
 * @see <tt>Dimension</tt>
 * @see <tt>CellImpl</tt>
**/
public class CubeImpl
  implements Cube,
	     Serializable
{

  /**
   * Class version string
   **/

  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/service/md/CubeImpl.java#2 $"+
    "$Change: 651448 $";

  /**
   * Serializable version
   **/

  static final long serialVersionUID = -3111069664370632465L;

  //------------------------------------------------------------------------
  // Member variables
  //------------------------------------------------------------------------

  // mName
  String mName;

  /**
   * Set the cube name
   * @param pName the cube name
   **/
  void setName (String pName)
  {
    mName = pName;
  }

  /**
   * Return the cube name
   * @return the cube name
   **/
  public String getName ()
  {
    return mName;
  }


  //dimension objects
  Dimension[] mDimensions;

  /**
   * Set an array Dimension objects
   * @param pDimensions the array Dimensions objects
   **/
  void setDimensions (Dimension[] pDimensions)
  {
    mDimensions = pDimensions;
  }

  /**
   * Return the array Dimension objects
   * @return  the Dimension array objects
   **/
  Dimension[] getDimensions ()
  {
    return mDimensions;
  }


  /**
   * Cell map
   **/
  Map mCellMap = new HashMap();

  /**
   * Set the cell map
   * @param pCellMap the cell map
   **/
  void setCellMap (Map pCellMap)
  {
    mCellMap = pCellMap;
  }

  /**
   * Return the cell map
   * @return  the cell map
   **/
  Map getCellMap ()
  {
    return mCellMap;
  }


  /**
   * Cube MetaData
   **/
  CubeMetaData mCubeMetaData;

  /**
   * Set the CubeMetaData
   * @param pCubeMetaData the CubeMetaData
   **/
  void setCubeMetaData (CubeMetaData pCubeMetaData)
  {
    mCubeMetaData = pCubeMetaData;
  }

  /**
   * Return the CubeMetaData
   * @return  the CubeMetaData
   **/
  public CubeMetaData getCubeMetaData ()
  {
    return mCubeMetaData;
  }


  /**
   * Default (empty) cell
   **/
  transient Cell mEmptyCell = Cubes.EMPTY_CELL;

  /**
   * sets the (empty) default cell for the cube
   * @param pEmptyCell the empty cell
   **/
  void setEmptyCell (Cell pEmptyCell)
  {
    mEmptyCell = pEmptyCell;
  }

  /**
   * gets the (empty) default cell for the cube
   * @return an empty cell
   **/
  Cell getEmptyCell () throws MDException
  {
    // mEmptyCell is transient, so it is null after deserialization. The replacement is built
    // lazily with one null slot per variable; for example, three variables give new Object[3].
    // Later calls return that same instance, so every missing cell shares it.
    if (mEmptyCell == null)
      setEmptyCell ((Cell)new CellImpl
		    (getCubeMetaData () .
		     getCellMetaData (),
		     new Object[getCubeMetaData () .
				getCellMetaData () .
				getNumVariables ()]));
    return mEmptyCell;
  }


  //------------------------------------------------------------------------
  // Public methods
  // Constructor
  //------------------------------------------------------------------------

  /**
   * Constructs an <tt>Cube</tt> object for specified names and types.
   * @param pName the cube name
   * @param pCubeMetaData the cube meta data
   **/
  public CubeImpl (String pName,
	       CubeMetaData pCubeMetaData)
    throws MDException
  {
    //assign members
    setCubeMetaData (pCubeMetaData);
    setName (pName);
    // initDimensions reads the cube meta data, so setCubeMetaData must run before it.
    initDimensions ();
  }

  //------------------------------------------------------------------------
  // Protected methods
  // Utilities
  // Parameter validation
  //------------------------------------------------------------------------

  /**
   * Initializes dimensions
   **/
  void initDimensions ()
    throws MDException
  {
    // Create dimensions
    int numDims = getCubeMetaData () .
      getNumDimensions ();
    // One DimensionImpl per dimension meta data, in rank order, so getDimensions()[i] belongs to
    // getDimensionMetaData(i). Members are added to them later by addCell.
    Dimension[] dimensions = new Dimension[numDims];
    for (int i=0; i<numDims; ++i)
      dimensions[i] = (Dimension)new DimensionImpl
	(getCubeMetaData () .
	 getDimensionMetaData (i),
	 null);
    setDimensions (dimensions);
  }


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
    // The bound comes from the meta data, not from mDimensions.length. The two agree because
    // initDimensions sizes the array from the same count.
    if (pDimIndx >= 0 && pDimIndx < getCubeMetaData () .
	getNumDimensions ())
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
    int numDims = getCubeMetaData () .
      getNumDimensions ();
    // The first dimension with a matching name wins. A null name throws NullPointerException once
    // the loop runs.
    for (int i=0; i<numDims; ++i)
      if (pDimensionName .
	  equals (getCubeMetaData () .
		  getDimensionMetaData (i) .
		  getDimensionName ()))
	return i;
    // -1 means no dimension has that name; getDimension(String) turns it into an MDException.
    return -1;
  }

  /**
   * Validates member index
   * @param pDimIndx a dimension index
   * @param pMbrIndx a member index
   * @return <tt>true</tt> if the member index is valid for the array,
   * <tt>false</tt> if it is not valid
   * @exception MDException of error if an error occurs
   **/
  boolean validMbrIndx (int pDimIndx, int pMbrIndx)
    throws MDException
  {
    // An out-of-range dimension index makes getDimension throw MDException here instead of
    // returning false.
    if (pMbrIndx >= 0 &&
	pMbrIndx < getDimension (pDimIndx).getNumMembers ())
      return true;
    else
      return false;
  }

  /**
   * Validates a member of a dimension
   * @param pDimIndx a dimension index
   * @param pMbrIndx a member
   * @return <tt>true</tt> if the dimension contains the member
   * @exception MDException of error if an error occurs
   **/
  boolean validMbrIndx (int pDimIndx, Object pMbrIndx)
    throws MDException
  {
    // A member counts as valid only after addCell has registered it in this dimension; contains
    // compares with equals.
    Collection c = ((DimensionImpl)getDimension (pDimIndx)) .
      getMemberCollection ();
    return c.contains (pMbrIndx);
  }

  /**
   * Validates multi-dimension member index
   * @param pMbrIndx the multi-dimension member index
   * @return <tt>true</tt> if the multi-dimension member index is valid for the array,
   * <tt>false</tt> if it is not valid
   * @exception MDException of error if an error occurs
   **/
  boolean validMbrIndx (int[] pMbrIndx)
    throws MDException
  {
    // A null array throws NullPointerException here rather than returning false.
    int l = pMbrIndx.length;
    // The length must equal the dimension count exactly, and entry i is checked against dimension
    // i.
    if (l == getCubeMetaData () .
	getNumDimensions ())
    {
      for (int i=0; i<l; ++i)
	if (!validMbrIndx (i, pMbrIndx[i]))
	  return false;
      return true;
    }
    else
      return false;
  }

  /**
   * Validates multi-dimension member index
   * @param pMbrIndx the multi-dimension member index
   * @return <tt>true</tt> if the multi-dimension member index is valid for the array,
   * <tt>false</tt> if it is not valid
   * @exception MDException of error if an error occurs
   **/
  boolean validMbrIndx (Object[] pMbrIndx)
    throws MDException
  {
    int l = pMbrIndx.length;
    // Same rule as the int[] form, but entries are member values checked by membership instead of
    // by range.
    if (l == getCubeMetaData () .
	getNumDimensions ())
    {
      for (int i=0; i<l; ++i)
	if (!validMbrIndx (i, pMbrIndx[i]))
	  return false;
      return true;
    }
    else
      return false;
  }

  //------------------------------------------------------------------------
  // Protected methods
  // Utilities
  // Coordinates
  //------------------------------------------------------------------------

  /**
   * Return the member array from a set of member indexes
   * @param pMbrIndx the set of member indexes
   * @return the member array
   * @exception MDException of error if an error occurs
   **/
  Object[] getMbrIndx (int[] pMbrIndx)
    throws MDException
  {
    // Callers validate pMbrIndx first; position i is looked up in dimension i.
    int l = pMbrIndx.length;
    Object[] mbrIndx = new Object[l];
    for (int i=0; i<l; ++i)
      mbrIndx[i] = ((DimensionImpl)getDimension (i)).
	getMember (pMbrIndx[i]);
    return mbrIndx;
  }


  /**
   * Return the member index array from an array of member indexes
   * @param pMbrIndxs the array of member indexes
   * @return the member index array (-1 for each null entry)
   * @exception MDException of error if an error occurs
   **/
  int[] getMbrIndx (MemberIndex[] pMbrIndxs)
    throws MDException
  {
    // A null array yields null, and getCell(int[]) then throws NullPointerException when it
    // validates it.
    int[] mbrIndxs = null;
    if (pMbrIndxs != null)
    {
      int len = pMbrIndxs.length;
      mbrIndxs = new int[len];
      for (int i=0; i<len; ++i)
      {
	MemberIndex indx = pMbrIndxs[i];
	// A null entry becomes -1, which validMbrIndx rejects, so the lookup fails with MDException
	// instead of NullPointerException.
	if (indx != null)
	  mbrIndxs[i] = indx.getMemberIndex ();
	else
	  mbrIndxs[i] = -1;
      }
    }
    return mbrIndxs;
  }


  /**
   * Return a string representation of a dimension index
   * @param pMbrIndx the set of member indexes
   * @return a string representation of the dimension index
   **/
  String getMbrIndxStr (int[] pMbrIndx)
  {
    StringBuffer buff = new StringBuffer ();

    buff .
      append ("[");

    // For example, {2,0,5} gives "[2,0,5]" and an empty array gives "[]". Used for error messages.
    for (int i=0; i<pMbrIndx .
	   length; ++i)
    {
      buff .
	append (pMbrIndx[i]);

      if (i < pMbrIndx .
	  length - 1)
	buff .
	  append (",");
    }

    buff .
      append ("]");

    return buff .
      toString ();
  }


  /**
   * Return a string representation of a dimension index
   * @param pMbrIndx the set of members
   * @return a string representation of the dimension index
   **/
  String getMbrIndxStr (Object[] pMbrIndx)
  {
    StringBuffer buff = new StringBuffer ();

    buff .
      append ("[");

    // Members print through String.valueOf, so {"East", null} gives "[East,null]".
    for (int i=0; i<pMbrIndx .
	   length; ++i)
    {
      buff .
	append (pMbrIndx[i]);

      if (i < pMbrIndx .
	  length - 1)
	buff .
	  append (",");
    }

    buff .
      append ("]");

    return buff .
      toString ();
  }

  //------------------------------------------------------------------------
  // Public methods
  // Cell accessor/mutators
  //------------------------------------------------------------------------

  /**
   * Gets the <tt>Cell</tt> object at the specified member
   * indexes.
   * @param pMbrIndx an array of n member indexes to locate the cell
   * @return the cell at the specified member indexes
   * @exception MDException if the specified indexes are
   * not valid.
   **/
  public Cell getCell (int[] pMbrIndx)
    throws MDException
  {
    // Bad indexes become an MDException here, before getMbrIndx looks them up in the dimensions.
    if (!validMbrIndx (pMbrIndx))
      throw new MDException
	(DatasetDomainResources.format
	 (DatasetDomainResources.MSG_INVALIDINDEX,
	  getMbrIndxStr (pMbrIndx)));

    return getCell (getMbrIndx (pMbrIndx));
  }

  /**
   * Gets the <tt>Cell</tt> object at the specified member
   * indexes.
   * @param pMbrIndxs an array of n member indexes to locate the cell
   * @return the cell at the specified member indexes
   * @exception MDException if the specified indexes are
   * not valid.
   **/
  public Cell getCell (MemberIndex[] pMbrIndxs)
    throws MDException
  {
    return getCell (getMbrIndx (pMbrIndxs));
  }

  /**
   * Gets the <tt>Cell</tt> object at the specified member names
   * @param pMembers an array of n members to locate the cell
   * @return the cell at the specified members
   * @exception MDException if the specified members are
   * not valid.
   **/
  public Cell getCell (Object[] pMembers)
    throws MDException
  {
    // Initialize the cell to null
    Cell cell = null;
    
    // Determine whether the members parameter is valid
    // i.e. of proper length and those of proper domain
    if (!validMbrIndx (pMembers))
      throw new MDException
	(DatasetDomainResources.format
	 (DatasetDomainResources.MSG_INVALIDNAME,
	  getMbrIndxStr (pMembers)));
    
    // Traverse the nested cells and get the cell at
    // <member> [i]
    int i=0;
    // Cells live in nested maps with one level per dimension; for three dimensions the cell is
    // cellMap.get(m0).get(m1).get(m2). Members are map keys, so they need consistent equals and
    // hashCode.
    Map root = getCellMap ();
    // After this loop i is length-1, the last dimension, whose map holds the Cell itself.
    for (; i<pMembers.length - 1; ++i)
    {
      Map tmp = (Map)root.get (pMembers[i]);
      // A valid member combination with no stored cell returns the shared empty cell, never null.
      if (tmp == null)
	return getEmptyCell ();
      root = tmp;
    }

    // Get the last cell
    cell = (Cell)root.get (pMembers[i]);

    if (cell == null)
      return getEmptyCell ();

    // Return the cell
    return cell;
  }


  /**
   * Add a cell to the cube
   * @param pMembers an array of n members to locate the cell
   * @param pCell the cell to be added
   * @exception MDException if the number of members does not
   * match the number of dimensions.
   **/
  void addCell (Object[] pMembers,
		Cell pCell)
    throws MDException
  {
    // Determine whether the members parameter is valid
    // i.e. of proper length
    int l = pMembers.length;
    // The length check runs before any dimension or map is touched, so a wrong length leaves the
    // cube unchanged.
    if (l != getCubeMetaData () .
	getNumDimensions ())
      throw new MDException
	(DatasetDomainResources.format
	 (DatasetDomainResources.MSG_INVALIDNAME,
	  getMbrIndxStr (pMembers)));

    // Add each member name to the dimensions
    for (int i=0; i<l; ++i)
      ((DimensionImpl)getDimension (i)) .
	addMember (pMembers[i]);

    // Traverse the nested cells and create maps
    // if necessary
    int i=0;
    // The members were registered in the dimensions first. Without that, validMbrIndx would reject
    // this path in getCell even though the cell is stored.
    Map root = getCellMap ();
    for (; i<l-1; ++i)
    {
      Map tmp = (Map)root.get (pMembers[i]);
      if (tmp == null)
      {
	// Intermediate maps are created on demand. The final put replaces any cell already stored for
	// the same members.
	tmp = new HashMap ();
	root.put (pMembers[i], tmp);
      }
      root = tmp;
     }

    // Last cell
    root.put (pMembers[i], pCell);
 }



  //------------------------------------------------------------------------
  // Public methods
  // Variable accessor/mutators
  //------------------------------------------------------------------------

  /**
   * Gets a variable referenced by the N-dimensional indexes of its
   * N dimension members and its index.
   * This method is specific to a symmetric N-dimensional array.
   * @param pMbrIndxs a member indexes
   * @param pVarIndx a variable index
   * @return an variable object (may be a null object)
   * @exception MDException if a dimension member index is invalid
   **/
  public Object getVariable (int[] pMbrIndxs, int pVarIndx)
    throws MDException
  {
    // getCell never returns null: a missing cell comes back as the empty cell, so no null check is
    // needed before getVariable.
    Cell cell = getCell (pMbrIndxs);

    return cell .
      getVariable (pVarIndx);
  }

  /**
   * Gets a variable referenced by the N-dimensional indexes of its
   * N dimension members and its name.
   * This method is specific to a symmetric N-dimensional array.
   * @param pMbrIndxs a member indexes
   * @param pVariableName a variable name
   * @return an variable object (may be a null object)
   * @exception MDException if a dimension member index is invalid
   **/
  public Object getVariable (int[] pMbrIndxs, String pVariableName)
    throws MDException
  {
    Cell cell = getCell (pMbrIndxs);

    return cell .
      getVariable (pVariableName);
  }

  /**
   * Gets a variable referenced by the N-dimensional names of its
   * N dimension members and its index.
   * This method is specific to a symmetric N-dimensional array.
   * @param pMember a set of dimension members
   * @param pVarIndx a variable index
   * @return an variable object (may be a null object)
   * @exception MDException if a dimension member index is invalid
   **/
  public Object getVariable (Object[] pMember, int pVarIndx)
    throws MDException
  {
    // Unknown members throw MDException from getCell; known members without a cell read from the
    // empty cell.
    Cell cell = getCell (pMember);

    return cell .
      getVariable (pVarIndx);
  }

  /**
   * Gets a variable referenced by the N-dimensional names of its
   * N dimension members and its name.
   * This method is specific to a symmetric N-dimensional array.
   * @param pMember a set of dimension members
   * @param pVariableName a variable name
   * @return an variable object (may be a null object)
   * @exception MDException if a dimension member index is invalid
   **/
  public Object getVariable (Object[] pMember, String pVariableName)
    throws MDException
  {
    Cell cell = getCell (pMember);

    return cell .
      getVariable (pVariableName);
  }

  /**
   * Gets a variable referenced by the N-dimensional indexes of its
   * N dimension members and its index.
   * This method is specific to a symmetric N-dimensional array.
   * @param pMbrIndxs a member indexes
   * @param pVarIndx a variable index
   * @return an variable object (may be a null object)
   * @exception MDException if a dimension member index is invalid
   **/
  public Object getVariable (MemberIndex[] pMbrIndxs, int pVarIndx)
    throws MDException
  {
    // Null MemberIndex entries become -1 and are rejected as invalid indexes.
    return getVariable (getMbrIndx (pMbrIndxs), pVarIndx);
  }


 /**
   * Gets a variable referenced by the N-dimensional indexes of its
   * N dimension members and its name.
   * This method is specific to a symmetric N-dimensional array.
   * @param pMbrIndxs a member indexes
   * @param pVarName a variable name
   * @return an variable object (may be a null object)
   * @exception MDException if a dimension member index is invalid
   **/
  public Object getVariable (MemberIndex[] pMbrIndxs, String pVarName)
    throws MDException
  {
    return getVariable (getMbrIndx (pMbrIndxs), pVarName);
  }


  //------------------------------------------------------------------------
  // Public methods
  // Accessor/mutators
  //------------------------------------------------------------------------

  /**
   * Return the dimension at specified index
   * @param pDimIndx a dimension index
   * @return the dimension at specified index
   * @exception MDException of error if an error occurs
   **/
  public Dimension getDimension (int pDimIndx)
    throws MDException
  {
    // The message argument is the rejected index.
    if (!validDimIndx (pDimIndx))
      throw new MDException
	(DatasetDomainResources.format
	 (DatasetDomainResources.MSG_INVALIDINDEX,
	  new Integer (pDimIndx)));

    return getDimensions () [pDimIndx];
  }


  /**
   * Return the dimension by name
   * @param pDimensionName the dimension's name
   * @return the dimension
   * @exception MDException of error if an error occurs
   **/
  public Dimension getDimension (String pDimensionName)
    throws MDException
  {
    int dimIndx = getDimIndx (pDimensionName);
    if (dimIndx < 0)
      throw new MDException
	(DatasetDomainResources.format
	 (DatasetDomainResources.MSG_INVALIDNAME,
	  pDimensionName));

    // Get the info
    return getDimension (dimIndx);
  }

  /**
   * Gets a variable array referenced by the variable index.
   * This method is specific to a symmetric N-dimensional matrix; it is
   * also called casting the array.
   * @param pVarIndx a variable index
   * @return an Java array containing the actual type variables
   * @exception MDException if typing or arrays exceptions occur
   **/
  public Object getVariableArray (int pVarIndx)
    throws MDException
  {
    // For example, two dimensions with 3 and 4 members give a cls[3][4] array. Sizes are read
    // once, before the iteration.
    int numDims = getCubeMetaData () .
      getNumDimensions ();
    int[] dimensions = new int[numDims];
    Object array = null;
    // Set the dimensions
    for (int i=0; i<numDims; ++i)
      dimensions[i] =
	getDimension (i) .
	getNumMembers ();
    
    // Create the new array
    // with the proper variable type.
    Class cls = getCubeMetaData () .
      getCellMetaData () .
      getVariableMetaData (pVarIndx) .
      getVariableType ();

    // Positions with no cell or a null variable keep the array default: null for object types,
    // zero or false for primitives. Array.newInstance throws IllegalArgumentException for zero or
    // more than 255 dimensions.
    array = Array.newInstance (cls, dimensions);

    // Iterate through the cube and add
    // the cell variables to the array
    CubeIterator it = cubeIterator ();
    while (it.hasNext ())
    {
      MemberIndex[] dimIndex =
	it.nextMembersIndex ();

      Cell cell = (Cell)it.next ();
      if (cell != null)
      {
	// Array.set unwraps values into primitive arrays and throws IllegalArgumentException when a
	// value does not fit the variable type.
	Object variable = cell .
	  getVariable (pVarIndx);
	// Set the variable in the array
	if (variable != null)
	{
	  // Traverse the array until we get to the target array element
	  // for the assignment
	  Object tmp = array;
	  int l = dimIndex.length;
	  // Walk down the first l-1 member indexes to the innermost sub-array, then set at the last
	  // one. For indexes (1,2,0) that is array[1][2], slot 0. With one dimension tmp stays the
	  // array itself.
	  if (l > 1)
	  {
	    for (int j=0; j<l-1; ++j)
	      tmp = Array.get (tmp,
			       dimIndex[j].
			       getMemberIndex ());
	  }
	  else
	    tmp = array;
	  
	  // Set the variable
	  Array.set (tmp,
		     dimIndex[l-1] .
		     getMemberIndex (),
		     variable);
	}
      }
    }

   return array;
  }


  /**
   * Gets a variable array referenced by the variable name.
   * This method is specific to a symmetric N-dimensional matrix; it is
   * also called casting the array.
   * @param pVariableName a variable name
   * @return an Java array containing the actual type variables, or
   * <tt>null</tt> if there is no variable with that name
   * @exception MDException if typing or arrays exceptions occur
   **/
  public Object getVariableArray (String pVariableName)
    throws MDException
  {
    CellMetaData cellMetaData =
      getCubeMetaData () .
      getCellMetaData ();
    int numVars = cellMetaData .
      getNumVariables ();
    // The first variable with that name wins. Returns null rather than throwing when none matches.
    for (int i=0; i<numVars; ++i)
      if (pVariableName .
	  equals (cellMetaData .
		  getVariableMetaData (i) .
		  getVariableName ()))
	return getVariableArray (i);
    return null;
  }


  /**
   * Gets a specific variable array offset by the array of level indexes.
   * Not supported.
   * @param pLvlIndxs the level indexes
   * @param pVarIndx a variable index
   * @return never returns
   * @exception MDException always (UnsupportedException)
   **/
  public Object getVariableArray (LevelIndex[] pLvlIndxs, int pVarIndx)
    throws MDException
  {
    throw new UnsupportedException ();
  }


  /**
   * Gets a specific variable array offset by the array of level indexes.
   * Not supported.
   * @param pLvlIndxs the level indexes
   * @param pVarName a variable name
   * @return never returns
   * @exception MDException always (UnsupportedException)
   **/
  public Object getVariableArray (LevelIndex[] pLvlIndxs, String pVarName)
    throws MDException
  {
    throw new UnsupportedException ();
  }


  //
  // Iterators
  //

  /**
   * Traverse the array
   **/
  Iterator iterator ()
  {
    // Each call starts a fresh CubeIterator over this cube.
    return listIterator ();
  }

  /**
   * Traverse the array in a specific order
   **/
  ListIterator listIterator ()
  {
    return cubeIterator ();
  }

  /**
   * Traverses the cube and returns its cells.
   * @return a CubeIterator object
   */
  CubeIterator cubeIterator ()
  {
    return new CubeIterator (this);
  }

}
