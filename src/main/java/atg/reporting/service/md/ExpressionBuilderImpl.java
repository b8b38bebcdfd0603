package atg.reporting.service.md;

import atg.md.Expression;
import atg.md.ExpressionBuilder;
import atg.md.MDException;

import java.util.Map;

/**
 * Implementation of the ExpressionBuilder interface.
 */
public class ExpressionBuilderImpl 
  implements ExpressionBuilder, java.io.Serializable
{
  public static String CLASS_VERSION = 
    "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/service/md/ExpressionBuilderImpl.java#2 $$Change: 651448 $";

  /**
   * Serializing a builder also serializes the property map, so the map and its values must be
   * serializable; Class values are.
   */
  static final long serialVersionUID = 6683827686113431319L;


  //----------------------------------------------------------------------
  // Property: propertyMap
  //----------------------------------------------------------------------
  Map mPropertyMap;
  
  void setPropertyMap(Map pPropertyMap)
  { mPropertyMap = pPropertyMap; }
  Map getPropertyMap()
  { return(mPropertyMap); }

  
  //----------------------------------------------------------------------
  public ExpressionBuilderImpl()
  {
  }
  
  //----------------------------------------------------------------------
  // Create a new expression builder with a Map containing the property
  // names to validate against.
  //
  // The map's keys are the property names.
  //
  // The map's values are the property types (as instances of
  // java.lang.Class. If null, java.lang.Object is assumed.)
  //----------------------------------------------------------------------
  public ExpressionBuilderImpl(Map pPropertyMap)
  {
    // The map is kept by reference, not copied, so later changes to it change which names
    // createPropertyExpression accepts.
    setPropertyMap(pPropertyMap);
  }

  //----------------------------------------------------------------------
  // Create a LogicalExpression object that combines two propositional 
  // expressions with a logical operator.
  //----------------------------------------------------------------------
  public Expression createLogicalExpression(Expression pLHSExpression, 
					    Expression pRHSExpression, 
					    int        pLogicalOperator)
    throws MDException
  { 
    // The operator code is boxed and passed first; no code is checked here, so any int is
    // accepted.
    return(new LogicalExpression(new Integer(pLogicalOperator), 
				 pLHSExpression, pRHSExpression));
  }

  //----------------------------------------------------------------------
  // Create a LogicalNotExpression object that applies a logical NOT operator 
  // to a propositional expression.
  //----------------------------------------------------------------------
  public Expression createLogicalNotExpression(Expression pExpression)
    throws MDException
  { 
    return(new LogicalNotExpression(pExpression));
  }

  //----------------------------------------------------------------------
  // Create a RelationExpression object that combines two value
  // expressions with a relational operator.
  //----------------------------------------------------------------------
  public Expression createRelationalExpression(Expression pLHSExpression, 
					       Expression pRHSExpression, 
					       int        pRelationOperator)
    throws MDException
  { 
    return(new RelationExpression(new Integer(pRelationOperator), 
				  pLHSExpression, pRHSExpression));
  }

  //----------------------------------------------------------------------
  // Validate the Property name against a Map containing properties and
  // their types. Without a map every name is valid.
  //----------------------------------------------------------------------
  boolean validPropertyName(String pPropertyName)
  { 
    boolean isValid = false;
    Map propertyMap = getPropertyMap();
    // With no map every name passes, including null.
    if(propertyMap == null) {
      isValid = true;
    }else{
      // A key that maps to null still counts as valid; its type falls back to Object below.
      isValid = propertyMap.containsKey(pPropertyName);
    }
    return(isValid);
  }

  //----------------------------------------------------------------------
  // Create a new PropertyExpression object for a named property, typed
  // by the property map (java.lang.Object if no type is known).
  //----------------------------------------------------------------------
  public Expression createPropertyExpression(String pPropertyName)
    throws MDException
  {
    PropertyExpression expr = null;
    // Validation comes before the type lookup, so an unknown name fails with an MDException rather
    // than getting type Object.
    if(!validPropertyName(pPropertyName)) {
      throw(new MDException(DatasetDomainResources.format("invalidProperty", 
							  pPropertyName)));
    }
    Map propertyMap = getPropertyMap();
    // A missing map and a null value for the name both give a null type, which becomes Object.
    Class type = (propertyMap == null) ? null : (Class)propertyMap.get(pPropertyName);
    if(type == null) {
      type = Object.class;
    }
    expr = new PropertyExpression(pPropertyName, type);

    return(expr);
  }

  //----------------------------------------------------------------------
  // Create a new ConstantExpression object that represents a value.
  //----------------------------------------------------------------------
  public Expression createConstantExpression(Object pValue)
    throws MDException
  { 
    return(new ConstantExpression(pValue));
  }

  //----------------------------------------------------------------------
  // Create a new AggregateExpression object that applies an aggregate
  // to an expression.
  //----------------------------------------------------------------------
  public Expression createAggregateExpression(Expression pExpression, 
					      int        pAggregate)
    throws MDException
  { 
    return(new AggregateExpression(new Integer(pAggregate), pExpression));
  }

  //----------------------------------------------------------------------
  // Create a new FunctionExpression object that represents the functional
  // application of arguments (represented as terms) to an identified
  // functor.
  //----------------------------------------------------------------------
  public Expression createFunctionExpression(Expression[] pTerms, int pFunctor)
    throws MDException
  { 
    // The terms array is passed as given, not copied; changing it later changes the function's
    // terms.
    return(new FunctionExpression(new Integer(pFunctor), pTerms));
  }
}
