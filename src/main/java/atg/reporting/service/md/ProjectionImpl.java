package atg.reporting.service.md;

import atg.md.DimensionQuery;
import atg.md.Expression;
import atg.md.ExpressionBuilder;
import atg.md.HierarchyQuery;
import atg.md.MDException;
import atg.md.MemberQuery;
import atg.md.Projection;
import atg.md.VariableDefinition;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A concrete implementation of a <code>Projection</code>.
 *
 * @version $Id: //product/DSS/version/10.0.3/Java/atg/reporting/service/md/ProjectionImpl.java#2 $$Change: 651448 $
 */
public class ProjectionImpl
  implements Projection, Serializable
{
  //---------------------------------------------------------------------
  // class version string
  //---------------------------------------------------------------------
  /** Class Version **/
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/service/md/ProjectionImpl.java#2 $$Change: 651448 $";

  /** Serial Version **/
  static final long serialVersionUID = -5240335861480933803L;
  //---------------------------------------------------------------------
  // property: Name
  String mName;
  void setName(String pName) { mName = pName; }
  /**
   * Returns the name of the projection.
   *
   * @return The name.
   **/
  public String getName() { return mName; }

  //---------------------------------------------------------------------
  // property: MemberQueryBindingList
  List mMemberQueryBindingList = new LinkedList();
  /**
   * Each entry is a NameBinding that pairs a dimension name with its MemberQuery. Position in this
   * list is the dimension index used by the int-based methods.
   */
  List getMemberQueryBindingList() { return mMemberQueryBindingList; }
  /**
   * Returns the ordered list of member queries bound to this
   * projection.
   *
   * @return The ordered list of member queries.
   **/
  public MemberQuery[] getMemberQueries() {
    // The array is a snapshot, so later adds and removes do not change it. An empty projection
    // yields a zero-length array, never null.
    MemberQuery[] mbrQueries = new MemberQuery[getMemberQueryBindingList().size()];
    Iterator it = getMemberQueryBindingList().iterator();
    int i=0; while (it.hasNext()) {
      // The cast relies on addMemberQuery being the only way bindings enter this list, and it
      // accepts only MemberQuery objects.
      mbrQueries[i++] = (MemberQuery)((NameBinding)it.next()).getObject();
    }
    return mbrQueries;
  }

  //---------------------------------------------------------------------
  // property: VariableDefinitionBindingList
  List mVariableDefinitionBindingList = new LinkedList();
  /**
   * Each entry binds a variable name to its VariableDefinition. List position is the variable
   * index.
   */
  List getVariableDefinitionBindingList() { return mVariableDefinitionBindingList; }
  /**
   * Returns the ordered list of variable definitions bound to this
   * projection.
   *
   * @return The ordered list of variable definitions.
   **/
  public VariableDefinition[] getVariableDefinitions() {
    // The array is a snapshot in binding order, with zero length when no variables are bound.
    VariableDefinition[] varDefs = new VariableDefinition[getVariableDefinitionBindingList().size()];
    Iterator it = getVariableDefinitionBindingList().iterator();
    int i=0; while (it.hasNext()) {
      varDefs[i++] = (VariableDefinition)((NameBinding)it.next()).getObject();
    }
    return varDefs;
  }

  //---------------------------------------------------------------------
  // property: DimensionQueryBindingList
  /**
   * Cached list of dimension query bindings, built lazily from the
   * member query bindings on first access.
   **/
  transient List mDimensionQueryBindingList = null;
  /**
   * The list is built once, on the first call, from the member query bindings. Each named
   * dimension gets a new DimensionQuery whose single hierarchy query holds that member query. Once
   * built, the list does not follow later addMemberQuery or removeMemberQuery calls. Because the
   * field is transient, a deserialized projection rebuilds it on next access.
   */
  List getDimensionQueryBindingList() {
    if (mDimensionQueryBindingList == null) {
      List dqBindingList = new LinkedList();
      try {
        // Dimension names come back in member query binding order, so the dimension queries follow
        // that same order.
        String[] dimNames = getDimensionNames();
        if (dimNames != null) {
          for (int i=0; i<dimNames.length; i++) {
          // Errors are caught per dimension, so a dimension that cannot be built is skipped and
          // the rest are still bound.
          try {
            String dimName = dimNames[i];
            if (dimName != null) {
              // Name lookup finds the first binding with that name. If a name is bound twice, both
              // entries here get the first member query.
              MemberQuery memberQuery = getMemberQuery(dimName);
              if (memberQuery != null) {
                DimensionQuery dimensionQuery = createDimensionQuery();
                HierarchyQuery hierarchyQuery = dimensionQuery.createHierarchyQuery();
                hierarchyQuery.addMemberQuery(dimName, memberQuery);
                dqBindingList.add(new NameBinding(dimName, dimensionQuery));
              }
            }
          }
          catch (MDException mde) { /* IGNORE ERROR */ }
          }
        }
      }
      catch (MDException mde) { /* IGNORE ERROR */ }
      // The list is assigned even when it is empty or partial, so a failed build is not retried on
      // later calls.
      mDimensionQueryBindingList = dqBindingList;
    }
    return mDimensionQueryBindingList;
  }
  /**
   * Returns the ordered list of dimension queries bound to this
   * projection.
   *
   * @return The ordered list of dimension queries.
   **/
  public DimensionQuery[] getDimensionQueries() {
    // The array is a snapshot of the dimension query list, which is built on this call if it is
    // still null.
    DimensionQuery[] dimensions = new DimensionQuery[getDimensionQueryBindingList().size()];
    Iterator it = getDimensionQueryBindingList().iterator();
    int i=0; while (it.hasNext()) {
      dimensions[i++] = (DimensionQuery)((NameBinding)it.next()).getObject();
    }
    return dimensions;
  }

  //---------------------------------------------------------------------
  // property: KeepExpression
  Expression mKeepExpression;
  public void setKeepExpression (Expression pKeepExpression) { mKeepExpression = pKeepExpression; }
  public Expression getKeepExpression () { return mKeepExpression; }

  //---------------------------------------------------------------------
  // property: ExpressionBuilder
  ExpressionBuilder mExpressionBuilder;
  /**
   * The same builder is passed to every MemberQueryImpl and DimensionQueryImpl created by this
   * projection.
   */
  void setExpressionBuilder(ExpressionBuilder pExpressionBuilder) { mExpressionBuilder = pExpressionBuilder; }
  /**
   * Returns the expression builder bound to this projection.
   * This expression builder is used by <code>MemberQuery</code>
   * objects maintained by this projection.
   *
   * @return The projection expression builder.
   **/
  public ExpressionBuilder getExpressionBuilder() { return mExpressionBuilder; }

  //---------------------------------------------------------------------
  // constructor
  /**
   * Creates an empty <code>ProjectionImpl</code> with the given name.
   * Bind <code>MemberQuery</code>s with the <code>addMemberQuery(pDimensionName,pMemberQuery)</code> method.
   *
   * @param pName The projection name.
   * @param pExpressionBuilder - expression builder bound to this projection.
   * This expression builder is used by <code>MemberQuery</code>
   * objects maintained by this projection.
   */
  public ProjectionImpl(String pName, ExpressionBuilder pExpressionBuilder)
    throws MDException
  {
    // Both binding lists start empty. The name and builder are not checked for null.
    setName(pName);
    setExpressionBuilder(pExpressionBuilder);
  }

  //---------------------------------------------------------------------
  // member methods

  int getDimensionIndex(String pDimensionName)
    throws MDException
  {
    // This probe carries a null object. NameBinding.equals compares names only, so indexOf finds
    // the first binding with this name. The name must be non-null, because equals is called on the
    // probe's name.
    NameBinding nb = new NameBinding(pDimensionName, null);
    int dimIndx = -1;
    // An unknown name becomes MDException rather than -1, so a negative index is never passed on.
    if ((dimIndx=getMemberQueryBindingList().indexOf(nb)) < 0) {
      throw new MDException(DatasetDomainResources.format("unknownDimension", pDimensionName));
    }
    return dimIndx;
  }

  /**
   * Returns the member query bound to a given dimension.
   *
   * @param pDimIndx - index of the desired dimension.
   * @return The member query bound to the specified dimension.
   * @throws atg.md.MDException when a dimension index is invalid,
   * or the underlying provider implementation cannot retrieve
   * the member query with the given dimension index.
   **/
  public MemberQuery getMemberQuery(int pDimIndx) throws MDException {
    try {
      // Indexes are zero-based in binding order. Out-of-range values, including negatives, are
      // rethrown as MDException.
      return (MemberQuery)((NameBinding)getMemberQueryBindingList().get(pDimIndx)).getObject();
    }
    catch (IndexOutOfBoundsException iobe) {
      throw new MDException(iobe);
    }
  }

  /**
   * Returns the member query bound to a given dimension.
   *
   * @param pDimensionName - name that corresponds to the name attribute
   * of the desired dimension object. A dimension's index is
   * assumed to be the same as the name property of the
   * dimension object. Thus when dimension names are used,
   * the numeric index of the dimension is implicitly
   * used as well.
   * @return The member query bound to the specified dimension.
   * @throws atg.md.MDException when a dimension name is invalid,
   * or the underlying provider implementation cannot retrieve
   * the member query with the given dimension name.
   **/
  public MemberQuery getMemberQuery(String pDimensionName) throws MDException {
    return getMemberQuery(getDimensionIndex(pDimensionName));
  }   // end of getMemberQuery(String)

  /**
   * Maps a member query to a dimension.
   *
   * @param pDimensionName - name that corresponds to the name attribute
   * of the desired dimension object. A dimension's index is
   * assumed to be the same as the name property of the
   * dimension object. Thus when dimension names are used,
   * the numeric index of the dimension is implicitly
   * used as well.
   * @param pMemberQuery -  a member query object to be bound to
   * the specified dimension.
   * @throws atg.md.MDException when the member query cannot be added.
   **/
  public void addMemberQuery(String pDimensionName, MemberQuery pMemberQuery) throws MDException {
    // Duplicate names are not rejected. A second binding with an existing name is appended, but
    // name lookups keep returning the first one.
    NameBinding mqb = new NameBinding(pDimensionName, pMemberQuery);
    if (!getMemberQueryBindingList().add(mqb)) throw new MDException(DatasetDomainResources.format("unableToAddMemberQuery"));
  }

  /**
   * Removes the member query bound to a given dimension.
   *
   * @param pDimIndx - index of the dimension whose member query
   * is to be removed.
   * @throws atg.md.MDException when a dimension index is invalid.
   **/
  public void removeMemberQuery(int pDimIndx) throws MDException {
    // Removing shifts every later binding down by one, so any int index held above pDimIndx now
    // refers to a different dimension.
    try { getMemberQueryBindingList().remove(pDimIndx); }
    catch (IndexOutOfBoundsException iobe) {
      throw new MDException(iobe);
    }
  }

  /**
   * Removes the member query bound to a given dimension.
   *
   * @param pDimensionName - name that corresponds to the name attribute
   * of the desired dimension object. A dimension's index is
   * assumed to be the same as the name property of the
   * dimension object. Thus when dimension names are used,
   * the numeric index of the dimension is implicitly
   * used as well.
   * @throws atg.md.MDException when a dimension name is invalid,
   * or the underlying provider implementation cannot retrieve
   * the member query with the given dimension name.
   **/
  public void removeMemberQuery(String pDimensionName) throws MDException {
    // Only the first binding with this name is removed. A duplicate binding under the same name
    // remains.
    removeMemberQuery(getDimensionIndex(pDimensionName));
  }   // end of removeMemberQuery(String)

  /**
   * Returns the names of the dimensions that have member queries
   * bound to this projection, in binding order.
   *
   * @return Dimension names in this projection.
   * @throws atg.md.MDException when this method is not supported by the
   * underlying storage model.
   **/
  public String[] getDimensionNames() throws MDException {
    // Names come out in binding order, duplicates included.
    String[] dimNames = new String[getMemberQueryBindingList().size()];
    Iterator it = getMemberQueryBindingList().iterator();
    int i=0; while (it.hasNext()) {
      dimNames[i++] = ((NameBinding)it.next()).getName();
    }
    return dimNames;
  }

  /**
   * Constructs a new <code>MemberQuery</code> object.
   * Use the <code>addMemberQuery(pDimensionName,pMemberQuery)</code>
   * method to add that query to this projection.
   *
   * @param pExpression - the root expression element of
   * the expression tree used to retrieve a row set from
   * a model.
   * @return This method returns a <code>MemberQuery</code>
   * that can be inserted using <code>addMemberQuery</code>.
   * @throws atg.md.MDException when a query cannot be constructed
   * from the underlying storage model.
   **/
  public MemberQuery createMemberQuery(Expression pExpression) throws MDException {
    // The new query is not bound to this projection. It only shares this projection's expression
    // builder.
    return new MemberQueryImpl(pExpression, getExpressionBuilder());
  }   // end of createMemberQuery(Expression)

  // variable management

  int getVariableIndex(String pVariableName)
    throws MDException
  {
    // This works like getDimensionIndex: the probe matches by name only, and the first binding
    // with that name wins.
    NameBinding nb = new NameBinding(pVariableName, null);
    int varIndx = -1;
    if ((varIndx=getVariableDefinitionBindingList().indexOf(nb)) < 0) {
      throw new MDException(DatasetDomainResources.format("unknownVariable", pVariableName));
    }
    return varIndx;
  }

  /**
   * Returns a variable from this projection. This method does *not*
   * return a cloned copy of the variable.
   *
   * @param pVarIndx - index of the desired variable.
   * @return The variable definition at the specified index.
   * @throws atg.md.MDException when a variable index is invalid,
   * or the underlying provider implementation cannot retrieve
   * the variable with the given variable index.
   **/
  public VariableDefinition getVariableDefinition(int pVarIndx) throws MDException {
    try {
      // Out-of-range indexes, including negatives, are rethrown as MDException.
      return (VariableDefinition)((NameBinding)getVariableDefinitionBindingList().get(pVarIndx)).getObject();
    }
    catch (IndexOutOfBoundsException iobe) {
      throw new MDException(iobe);
    }
  }

  /**
   * Returns the specified variable.
   *
   * @param pVariableName - name of the desired variable.
   * @return The variable definition with the specified name.
   * @throws atg.md.MDException when a variable name is invalid,
   * or the underlying provider implementation cannot retrieve
   * the variable with the given variable name.
   **/
  public VariableDefinition getVariableDefinition(String pVariableName) throws MDException {
    return getVariableDefinition(getVariableIndex(pVariableName));
  }   // end of getVariableDefinition(String)

  /**
   * Adds a variable to this projection.
   *
   * @param pVariableName - name of the variable.
   * @param pVariableDef - variable definition bound to
   * the specified name.
   * @throws atg.md.MDException when the variable definition cannot be added.
   **/
  public void addVariableDefinition(String pVariableName, VariableDefinition pVariableDef) throws MDException {
    NameBinding vdb = new NameBinding(pVariableName, pVariableDef);
    // Duplicate variable names are appended, but name lookups keep returning the first binding.
    if (!getVariableDefinitionBindingList().add(vdb)) throw new MDException(DatasetDomainResources.format("unableToAddVariableDefinition"));
  }

  /**
   * Removes the variable at a given index.
   *
   * @param pVarIndx - index that corresponds to the index of
   * the variable to be removed.
   * @throws atg.md.MDException when a variable index is invalid.
   **/
  public void removeVariableDefinition(int pVarIndx) throws MDException {
    // Removing shifts every later variable index down by one.
    try { getVariableDefinitionBindingList().remove(pVarIndx); }
    catch (IndexOutOfBoundsException iobe) {
      throw new MDException(iobe);
    }
  }

  /**
   * Removes the specified variable.
   *
   * @param pVariableName - name that corresponds to the name attribute
   * of the desired variable object. A variable's index is
   * assumed to be the same as the name property of the
   * variable object. Thus when variable names are used,
   * the numeric index of the variable is implicitly
   * used as well.
   * @throws atg.md.MDException when a variable name is invalid,
   * or the underlying provider implementation cannot retrieve
   * the variable with the given variable name.
   **/
  public void removeVariableDefinition(String pVariableName) throws MDException {
    removeVariableDefinition(getVariableIndex(pVariableName));
  }   // end of removeVariableDefinition(String)

  /**
   * Returns the names of the variables bound to this projection,
   * in binding order.
   *
   * @return Variable names in this projection.
   * @throws atg.md.MDException when this method is not supported by the
   * underlying storage model.
   **/
  public String[] getVariableNames() throws MDException {
    // Names come out in binding order, duplicates included.
    String[] varNames = new String[getVariableDefinitionBindingList().size()];
    Iterator it = getVariableDefinitionBindingList().iterator();
    int i=0; while (it.hasNext()) {
      varNames[i++] = ((NameBinding)it.next()).getName();
    }
    return varNames;
  }

  /**
   * Constructs a new <code>VariableDefinition</code> object.
   * Use the <code>addVariableDefinition(pVariableName,pVariableDef)</code>
   * method to add that variable to this projection.
   *
   * @param pExpression - the root expression element of
   * the expression tree used to retrieve a row set from
   * a model.
   * @return This method returns a <code>VariableDefinition</code>
   * that can be inserted using <code>addVariableDefinition</code>.
   * @throws atg.md.MDException when a query cannot be constructed
   * from the underlying storage model.
   **/
  public VariableDefinition createVariableDefinition(Expression pExpression) throws MDException {
    // Unlike the other factories here, this one does not pass on the expression builder. The
    // definition is unbound until addVariableDefinition is called.
    return new VariableDefinitionImpl(pExpression);
  }   // end of createVariableDefinition(Expression)

  /**
   * Returns the index of the specified dimension.
   * @param pDimName the name of the dimension being queried.
   **/
  int getDimensionQueryIndex(String pDimName)
    throws MDException
  {
    NameBinding nb = new NameBinding(pDimName, null);
    int dimIndx = -1;
    // This searches the dimension query list, which is built on first use. A name bound only
    // through addMemberQuery after that build is not found here.
    if ((dimIndx=getDimensionQueryBindingList().indexOf(nb)) < 0) {
      throw new MDException(DatasetDomainResources.format("unknownDimension", pDimName));
    }
    return dimIndx;
  }

  /**
   * Returns the dimension query at a given index.
   *
   * @param pDimIndx - index of the desired dimension.
   * @return The dimension query at the specified dimension index.
   * @throws atg.md.MDException when a dimension index is invalid,
   * or the underlying provider implementation cannot retrieve
   * the dimension with the given dimension index.
   **/
  public DimensionQuery getDimensionQuery(int pDimIndx) throws MDException {
    // Out-of-range indexes, including negatives, are rethrown as MDException.
    try { return (DimensionQuery)((NameBinding)getDimensionQueryBindingList().get(pDimIndx)).getObject(); }
    catch (IndexOutOfBoundsException iobe) { throw new MDException(iobe); }
  }   // end of getDimensionQuery(int)

  /**
   * Returns the dimension query with the specified name.
   *
   * @param pDimName - name that corresponds to the name attribute
   * of the desired dimension object. A dimension's index is
   * assumed to be the same as the name property of the
   * dimension object. Thus when dimension names are used,
   * the numeric index of the dimension is implicitly
   * used as well.
   * @return The dimension query with the specified name.
   * @throws atg.md.MDException when a dimension name is invalid,
   * or the underlying provider implementation cannot retrieve
   * the dimension with the given dimension name.
   **/
  public DimensionQuery getDimensionQuery(String pDimName) throws MDException {
    return getDimensionQuery(getDimensionQueryIndex(pDimName));
  }   // end of getDimensionQuery(String)

  /**
   * Binds a dimension query to a dimension name, and also binds the
   * first member query of its first hierarchy query to that name.
   *
   * @param pDimName - name that corresponds to the name attribute
   * of the desired dimension object. A dimension's index is
   * assumed to be the same as the name property of the
   * dimension object. Thus when dimension names are used,
   * the numeric index of the dimension is implicitly
   * used as well.
   * @param pDimensionQuery - the dimension query to bind.
   * @throws atg.md.MDException when the dimension query or its member
   * query cannot be added.
   **/
  public void addDimensionQuery(String pDimName, DimensionQuery pDimensionQuery) throws MDException {
    NameBinding mqb = new NameBinding(pDimName, pDimensionQuery);
    // The order matters. Adding here first forces the lazy build from the existing member queries
    // before this name is a member query. If addMemberQuery ran first, that build would create a
    // dimension query for this name, and the explicit add would bind it a second time. If the
    // lookup on the next line throws, this binding has already been added.
    if (!getDimensionQueryBindingList().add(mqb)) throw new MDException(DatasetDomainResources.format("unableToAddMemberQuery"));
    addMemberQuery(pDimName, pDimensionQuery.getHierarchyQuery(0).getMemberQuery(0));
  }   // end of addDimensionQuery(String,DimensionQuery)

  /**
   * Removes the dimension query at a given index.
   *
   * @param pDimIndx - index of the dimension query to be removed.
   * @throws atg.md.MDException when a dimension index is invalid.
   **/
  public void removeDimensionQuery(int pDimIndx) throws MDException {
    // Only the dimension query binding is removed. The member query bound under the same name
    // stays in the member query list.
    try { getDimensionQueryBindingList().remove(pDimIndx); }
    catch (IndexOutOfBoundsException iobe) {
      throw new MDException(iobe);
    }
  }

  /**
   * Removes the dimension query with a given name.
   *
   * @param pDimName - name that corresponds to the name attribute
   * of the desired dimension object. A dimension's index is
   * assumed to be the same as the name property of the
   * dimension object. Thus when dimension names are used,
   * the numeric index of the dimension is implicitly
   * used as well.
   * @throws atg.md.MDException when a dimension name is invalid,
   * or the underlying provider implementation cannot retrieve
   * the dimension with the given dimension name.
   **/
  public void removeDimensionQuery(String pDimName) throws MDException {
    // The name resolves to its first binding, so only that one is removed.
    removeDimensionQuery(getDimensionQueryIndex(pDimName));
  }   // end of removeDimensionQuery(String)

  /**
   * Returns the names of the dimension queries bound to this
   * projection, in binding order.
   *
   * @return Dimension query names in this projection.
   * @throws atg.md.MDException when this method is not supported by the
   * underlying storage model.
   **/
  public String[] getDimensionQueryNames() throws MDException {
    // Names come out in binding order, duplicates included.
    String[] dimNames = new String[getDimensionQueryBindingList().size()];
    Iterator it = getDimensionQueryBindingList().iterator();
    int i=0; while (it.hasNext()) {
      dimNames[i++] = ((NameBinding)it.next()).getName();
    }
    return dimNames;
  }

  /**
   * Constructs a new <code>DimensionQuery</code>.
   * Use the <code>addDimensionQuery(pDimName, pDimensionQuery)</code>
   * method to add that dimension query to your projection.
   *
   * @return This method returns a <code>DimensionQuery</code>
   * that can be inserted using <code>addDimensionQuery</code>.
   * @throws atg.md.MDException when a query cannot be constructed
   * from the underlying storage model.
   **/
  public DimensionQuery createDimensionQuery() throws MDException {
    // Returns an unbound query that shares this projection's expression builder.
    return new DimensionQueryImpl(getExpressionBuilder());
  }   // end of createDimensionQuery()

  /**
   * This is an inner, non-static class, so each binding holds a reference to its projection, and
   * serializing a binding also serializes that projection.
   */
  class NameBinding implements Serializable {
    public final static String CLASS_VERSION =
      "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/service/md/ProjectionImpl.java#2 $$Change: 651448 $";

    String mName;
    public String getName() { return mName; }

    Object mObject;
    public Object getObject() { return mObject; }

    public NameBinding(String pName, Object pObject) {
      mName = pName;
      mObject = pObject;
    }

    /**
     * Equality is by name only and ignores the bound object. That is what lets a probe with a null
     * object locate a binding through List.indexOf. A null name on this binding throws
     * NullPointerException.
     */
    public boolean equals(Object pObj) {
      if (pObj instanceof NameBinding) {
        if (getName().equals(((NameBinding)pObj).getName())) return true;
      }
      return false;
    }

  }

}   // end of class
