package atg.reporting.service.md;

import atg.md.DimensionQuery;
import atg.md.Expression;
import atg.md.ExpressionBuilder;
import atg.md.HierarchyQuery;
import atg.md.MDException;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * <p>This class identifies the Dimension related information to be sought
 * in a Cube query. It provides a queryable structure separate from the base
 * Cube cellset to obtain information about the Dimension metadata or the
 * Dimension member data.</p>
 */
public class DimensionQueryImpl implements DimensionQuery {
  //---------------------------------------
  /** Revision information */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/service/md/DimensionQueryImpl.java#2 $$Change: 651448 $";


  ExpressionBuilder mExpressionBuilder;
  void setExpressionBuilder(ExpressionBuilder pExpressionBuilder) { mExpressionBuilder = pExpressionBuilder; }
  public ExpressionBuilder getExpressionBuilder() { return mExpressionBuilder; }


  /**
   * Each entry binds a hierarchy name to its query. List position is the hierarchy index used by
   * the int-based methods.
   */
  List mHierarchyQueryBindingList = new LinkedList();
  Expression mKeepExpression;

  List getHierarchyQueryBindingList() { return mHierarchyQueryBindingList; }

  /**
   * The result follows the order in which queries were added, after any removals.
   */
  public HierarchyQuery[] getHierarchyQueries() {
    HierarchyQuery[] queries = new HierarchyQuery[getHierarchyQueryBindingList().size()];
    Iterator it = getHierarchyQueryBindingList().iterator();
    int i = 0;
    while (it.hasNext()) {
      queries[i++] = (HierarchyQuery)((NameBinding)it.next()).getObject();
    }
    return queries;
  }

  /**
   * Sets the Keep expression for this DimensionQuery.
   * It is used when the calculation occurs to prevent Members of
   * this Dimension from being combined during calculation.
   * Overrides atg.md.DimensionQuery.setKeepExpression(Expression).
   * @param pKeepExpression
   */
  public void setKeepExpression(Expression pKeepExpression) { mKeepExpression = pKeepExpression; }

  /**
   * Returns the Keep expression for this DimensionQuery. This
   * is used when the calculation occurs to prevent Members of
   * this Dimension from being combined during calculation
   * Overrides atg.md.DimensionQuery.getKeepExpression().
   * @return Expression
   */
  public Expression getKeepExpression() { return mKeepExpression; }

  //---------------------------------------
  // Constructors
  //---------------------------------------
  /**
   * The default Constructor for this class.
   * @param pExpressionBuilder the ExpressionBuilder to use for the creation
   * of sub HierarchyQueries.
   */
  public DimensionQueryImpl(ExpressionBuilder pExpressionBuilder) {
    setExpressionBuilder(pExpressionBuilder);
  }//DimensionQueryImpl()


  //---------------------------------------
  // Hierarchy Queries
  //---------------------------------------

  int getHierarchyQueryIndex(String pHierName) throws MDException {
    // Lookup relies on NameBinding.equals, which compares names only, so the bound object is left
    // null. A null name throws NullPointerException inside indexOf.
    NameBinding nb = new NameBinding(pHierName, null);
    int hierIndx = -1;

    // If a name was added more than once, the first binding wins.
    if ( (hierIndx = getHierarchyQueryBindingList().indexOf(nb)) < 0)
      throw new MDException(DatasetDomainResources.format("unknownDimension", pHierName));

    return hierIndx;
  }//getHierarchyQueryIndex()

  /**
   * Obtains the HierarchyQuery corresponding to the specified
   * index.
   * Overrides atg.md.DimensionQuery.getHierarchyQuery(int).
   * @param pHierIndx the Hierarchy index
   * @return HierarchyQuery
   * @throws atg.md.MDException - The only possible cause is an IndexOutOfBoundsException
   * exception.
   */
  public HierarchyQuery getHierarchyQuery(int pHierIndx) throws MDException {
    try {
      return (HierarchyQuery)((NameBinding)getHierarchyQueryBindingList().get(pHierIndx)).getObject();
    }
    catch (IndexOutOfBoundsException iobe) {
      throw new MDException(iobe);
    }
  }//getHierarchyQuery()

  /**
   * Obtains the HierarchyQuery corresponding to the specified
   * hierarchy name.
   * Overrides atg.md.DimensionQuery.getHierarchyQuery(String).
   * @param pHierName the Hierarchy name
   * @return HierarchyQuery
   * @throws atg.md.MDException
   */
  public HierarchyQuery getHierarchyQuery(String pHierName) throws MDException {
    return getHierarchyQuery(getHierarchyQueryIndex(pHierName));
  }//getHierarchyQuery()

  /**
   * Add a HierarchyQuery to be associated with the HierarchyMetaData having
   * the specified name.
   * @param pHierName the Hierarchy name
   * @param pHierarchyQuery the HierarchyQuery
   * @throws atg.md.MDException
   */
  public void addHierarchyQuery(String pHierName, HierarchyQuery pHierarchyQuery) throws MDException {
    NameBinding mqb = new NameBinding(pHierName, pHierarchyQuery);

    // Duplicate names are not rejected. Both bindings are kept, but name-based lookups and
    // removals only ever reach the first one.
    if (!getHierarchyQueryBindingList().add(mqb))
      throw new MDException(DatasetDomainResources.format("unableToAddMemberQuery"));
  }//addHierarchyQuery()

  /**
   * Removes the HierarchyQuery at the specified index.
   * @param pHierIndx the Hierarchy index
   * @throws atg.md.MDException - The only possible cause is an IndexOutOfBoundsException
   * exception.
   */
  public void removeHierarchyQuery(int pHierIndx) throws MDException {
    try {
      // Removing shifts every later binding down by one, which changes their indexes.
      getHierarchyQueryBindingList().remove(pHierIndx);
    }
    catch (IndexOutOfBoundsException iobe) {
      throw new MDException(iobe);
    }
  }//removeHierarchyQuery()

  /**
   * Removes the HierarchyQuery with the specified name.
   * @param pHierName name of the Hierarchy
   * @throws atg.md.MDException
   */
  public void removeHierarchyQuery(String pHierName) throws MDException {
    removeHierarchyQuery(getHierarchyQueryIndex(pHierName));
  }//removeHierarchyQuery()

  /**
   * Returns the name of each Hierarchy currently referenced by this
   * DimensionQuery. The member ordering corresponds to the ordering
   * of the hierarchy queries in this query.
   * @return String[]
   * @throws atg.md.MDException
   */
  public String[] getHierarchyNames() throws MDException {
    String[] hierNames = new String[getHierarchyQueryBindingList().size()];

    Iterator it = getHierarchyQueryBindingList().iterator();
    int i = 0;

    while (it.hasNext()) {
      hierNames[i++] = ((NameBinding)it.next()).getName();
    }

    return hierNames;
  }//getHierarchyNames()


  /**
   * Creates a HierarchyQuery instance. Overrides
   * atg.md.DimensionQuery.createHierarchyQuery().
   * @return HierarchyQuery newly created HierarchyQuery object
   * @throws atg.md.MDException
   */
  public HierarchyQuery createHierarchyQuery() throws MDException {
    // The new query is not registered. It only becomes part of this query once passed to
    // addHierarchyQuery.
    HierarchyQuery hierarchyQuery = new HierarchyQueryImpl(getExpressionBuilder());
    return hierarchyQuery;
  }//createHierarchyQuery


  //---------------------------------------
  // Inner Classes
  //---------------------------------------
  class NameBinding {
    //---------------------------------------
    public static final String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/service/md/DimensionQueryImpl.java#2 $$Change: 651448 $";

    //---------------------------------------
    String mName;
    public String getName() { return mName; }
    Object mObject;
    public Object getObject() { return mObject; }

    public NameBinding(String pName, Object pObject) {
      mName   = pName;
      mObject = pObject;
    }//NameBinding()

    /**
     * Equality is by name alone, so indexOf and remove find a binding by hierarchy name whatever
     * query it holds. A binding whose own name is null throws NullPointerException here.
     */
    @Override
    public boolean equals(Object pObj) {
      if ((pObj instanceof NameBinding) && getName().equals(((NameBinding)pObj).getName()))
        return true;
      else
        return false;
    }//equals()

  }//class NameBinding
}//class
