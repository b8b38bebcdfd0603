/*
 * Collects, for one hierarchy query, the member queries bound to level names and the relationships
 * bound to relationship names, plus an optional keep expression. Each kind is kept in its own
 * LinkedList of NameBinding pairs, and insertion order defines positions. The i-th entry of
 * getLevelNames matches getMemberQuery(i) and getMemberQueries()[i], and relationships line up the
 * same way. Name-based methods resolve a name to a position with indexOf, which relies on
 * NameBinding equality by name, and then delegate to the positional method. The create methods
 * only build objects; callers must add them to bind them to a name.
 */
package atg.reporting.service.md;

import atg.md.Expression;
import atg.md.ExpressionBuilder;
import atg.md.HierarchyQuery;
import atg.md.MDException;
import atg.md.MemberQuery;
import atg.md.Relationship;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Implementation of the HierarchyQuery interface.
 */
public class HierarchyQueryImpl 
  implements HierarchyQuery
{
  public static String CLASS_VERSION = 
    "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/service/md/HierarchyQueryImpl.java#2 $$Change: 651448 $";

  //----------------------------------------------------------------------
  // Property: expressionBuilder
  //----------------------------------------------------------------------
  ExpressionBuilder mExpressionBuilder;
  
  void setExpressionBuilder(ExpressionBuilder pExpressionBuilder)
  { mExpressionBuilder = pExpressionBuilder; }
  public ExpressionBuilder getExpressionBuilder()
  { return(mExpressionBuilder); }

  //----------------------------------------------------------------------
  // Property: memberQueries
  //----------------------------------------------------------------------
  List mMemberQueryBindingList = new LinkedList();

  /**
   * Returns the live list, so changes made through it alter the positions used by every method
   * here.
   */
  List getMemberQueryBindingList()
  { return(mMemberQueryBindingList); }

  /**
   * Builds a fresh array from the bindings' objects on each call, so edits to the returned array
   * do not affect the query.
   */
  public MemberQuery[] getMemberQueries()
  {
    MemberQuery[] mbrQueries = 
      new MemberQuery[getMemberQueryBindingList().size()];
    Iterator it = getMemberQueryBindingList().iterator();
    for(int i=0;it.hasNext();i++) {
      mbrQueries[i] = (MemberQuery)(((NameBinding)it.next()).getObject());
    }

    return(mbrQueries);
  }
  
  //----------------------------------------------------------------------
  // Property: relationships
  //----------------------------------------------------------------------
  List mRelationshipBindingList = new LinkedList();

  List getRelationshipBindingList()
  { return(mRelationshipBindingList); }

  public Relationship[] getRelationships()
  {
    Relationship[] relationships = 
      new Relationship[getRelationshipBindingList().size()];
    Iterator it = getRelationshipBindingList().iterator();
    for(int i=0;it.hasNext();i++) {
      relationships[i] = (Relationship)(((NameBinding)it.next()).getObject());
    }

    return(relationships);
  }
  
  //----------------------------------------------------------------------
  // Property: keepExpression
  //----------------------------------------------------------------------
  Expression mKeepExpression;

  public void setKeepExpression(Expression pKeepExpression)
  { mKeepExpression = pKeepExpression; }
  public Expression getKeepExpression()
  { return(mKeepExpression); }
  
  //----------------------------------------------------------------------
  // End of properties.
  //----------------------------------------------------------------------

  public HierarchyQueryImpl(ExpressionBuilder pExpressionBuilder)
  {
    setExpressionBuilder(pExpressionBuilder);
  }
  
  // Position of the member query bound to the given level name.
  int getLevelIndex(String pLvlName)
    throws MDException
  {
    // The probe binding carries only the name. Because equality ignores the bound object, indexOf
    // returns the first binding with this name; for example, after adding "year" then "month",
    // "month" resolves to 1.
    NameBinding nb = new NameBinding(pLvlName, null);
    int lvlIndx = -1;
    // A missing name becomes an MDException with the unknownDimension message instead of a -1
    // result.
    if((lvlIndx = getMemberQueryBindingList().indexOf(nb)) < 0) {
      throw(new MDException(DatasetDomainResources.format("unknownDimension", 
							  pLvlName)));
    }
    return(lvlIndx);
  }
  
  //----------------------------------------------------------------------
  public MemberQuery getMemberQuery(int pLvlIndx)
    throws MDException
  { 
  MemberQuery memberQuery = null;

    // List range errors, whether from negative or too-large positions, are rethrown wrapped in
    // MDException so callers see a single exception type.
    try {
      memberQuery = 
	(MemberQuery)(((NameBinding)getMemberQueryBindingList().get(pLvlIndx)).getObject());
    }catch(IndexOutOfBoundsException iobe) {
      throw(new MDException(iobe));
    }

    return(memberQuery);
  }
  
  //----------------------------------------------------------------------
  public MemberQuery getMemberQuery(String pLvlName)
    throws MDException
  { 
    return(getMemberQuery(getLevelIndex(pLvlName)));
  }
  
  //----------------------------------------------------------------------
  public void addMemberQuery(String pLvlName, MemberQuery pMemberQuery)
    throws MDException
  { 
    NameBinding mqb = new NameBinding(pLvlName, pMemberQuery);
    // Bindings are appended without a duplicate-name check. A repeated name gets its own position,
    // but lookups and removals by name reach only the first binding with that name.
    if(!getMemberQueryBindingList().add(mqb)) {
      throw(new MDException(DatasetDomainResources.format("unableToAddMemberQuery")));
    }
  }
  
  //----------------------------------------------------------------------
  public void removeMemberQuery(int pLvlIndx)
    throws MDException
  { 
    try {
      // Removing an entry shifts every later binding down one position, so indexes obtained
      // earlier may now refer to a different level.
      getMemberQueryBindingList().remove(pLvlIndx);
    }catch(IndexOutOfBoundsException iobe) {
      throw(new MDException(iobe));
    }
  }
  
  //----------------------------------------------------------------------
  public void removeMemberQuery(String pLvlName)
    throws MDException
  { 
    // Removes only the first binding with this name.
    removeMemberQuery(getLevelIndex(pLvlName));
  }
  
  //----------------------------------------------------------------------
  public String[] getLevelNames()
    throws MDException
  { 
    // Names are returned in binding order, duplicates included.
    String[] lvlNames = new String[getMemberQueryBindingList().size()];
    Iterator it = getMemberQueryBindingList().iterator();
    for(int i=0;it.hasNext();i++) {
      lvlNames[i] = ((NameBinding)it.next()).getName();
    }

    return(lvlNames);
  }
  
  //----------------------------------------------------------------------
  public MemberQuery createMemberQuery(Expression pExpression)
    throws MDException
  { 
    // The new member query shares this query's expression builder. It is not bound to any level
    // until it is passed to addMemberQuery.
    return(new MemberQueryImpl(pExpression, getExpressionBuilder()));
  }
  
  // Position of the relationship bound to the given name.
  int getRelationshipIndex(String pRelName)
    throws MDException
  {
    // Same name lookup as getLevelIndex but over the relationship list; an unknown name is also
    // reported with the unknownDimension message.
    NameBinding nb = new NameBinding(pRelName, null);
    int relIndx = -1;
    if((relIndx = getRelationshipBindingList().indexOf(nb)) < 0) {
      throw(new MDException(DatasetDomainResources.format("unknownDimension", 
							  pRelName)));
    }
    return(relIndx);
  }
  
  //----------------------------------------------------------------------
  public Relationship getRelationship(int pRelIndx)
    throws MDException
  { 
    Relationship relationship = null;

    try {
      relationship = 
	(Relationship)(((NameBinding)getRelationshipBindingList().get(pRelIndx)).getObject());
    }catch(IndexOutOfBoundsException iobe) {
      throw(new MDException(iobe));
    }

    return(relationship);
  }
  
  //----------------------------------------------------------------------
  public Relationship getRelationship(String pRelName)
    throws MDException
  { 
    return(getRelationship(getRelationshipIndex(pRelName)));
  }
  
  //----------------------------------------------------------------------
  public void addRelationship(String pRelName, Relationship pRelationship)
    throws MDException
  { 
    NameBinding mqb = new NameBinding(pRelName, pRelationship);
    // Like addMemberQuery, this appends without a name check, and a rejected add reports the same
    // unableToAddMemberQuery message.
    if(!getRelationshipBindingList().add(mqb)) {
      throw(new MDException(DatasetDomainResources.format("unableToAddMemberQuery")));
    }
  }
  
  //----------------------------------------------------------------------
  public void removeRelationship(int pRelIndx)
    throws MDException
  { 
    try {
      // Removing an entry shifts every later relationship down one position.
      getRelationshipBindingList().remove(pRelIndx);
    }catch(IndexOutOfBoundsException iobe) {
      throw(new MDException(iobe));
    }
  }
  
  //----------------------------------------------------------------------
  public void removeRelationship(String pRelName)
    throws MDException
  { 
    removeRelationship(getRelationshipIndex(pRelName));
  }
  
  //----------------------------------------------------------------------
  public String[] getRelationshipNames()
    throws MDException
  { 
    String[] relNames = new String[getRelationshipBindingList().size()];
    Iterator it = getRelationshipBindingList().iterator();
    for(int i=0;it.hasNext();i++) {
      relNames[i] = ((NameBinding)it.next()).getName();
    }

    return(relNames);
  }


  //----------------------------------------------------------------------
  public Relationship createRelationship(int pType, Expression pExpression)
    throws MDException
  { 
    // Builds the relationship without binding it. Call addRelationship to make it reachable by
    // name or position.
    return(new RelationshipImpl(pType, pExpression));
  }
  
  // Pairs a name with an object; equality is by name only.
  class NameBinding
  {
    public static final String CLASS_VERSION = 
      "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/service/md/HierarchyQueryImpl.java#2 $$Change: 651448 $";
    
    String mName;
    Object mObject;

    public String getName()
    { return(mName); }

    public Object getObject()
    { return(mObject); }

    public NameBinding(String pName, Object pObject)
    { 
      mName = pName; 
      mObject = pObject; 
    }
    
    /**
     * Two bindings are equal when their names match, whatever objects they hold. This is what lets
     * a name-only probe find an entry through indexOf.
     */
    public boolean equals(Object pObj)
    {
      boolean retval = false;
      if((pObj instanceof NameBinding)
      && (getName().equals(((NameBinding)pObj).getName()))
      ) 
      {
	retval = true;
      }
      return(retval);
    }
  }
  
}
