package atg.reporting.service.md;

import atg.md.Expression;
import atg.md.MDException;
import atg.md.TimestampIntervalExpression;
import atg.md.UnsupportedException;
import atg.reporting.service.sql.AdapterException;
import atg.reporting.service.sql.FunctionAdapter;
import atg.reporting.service.sql.Functions;
import atg.reporting.service.sql.OracleFunctionAdapterImpl;
import atg.reporting.service.sql.PreparedExpression;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * An object that represents a complete SQL statement from one or more expressions.
 * From the expressions, a simple SQL statement is derived by translating
 * the individual expressions into SQL subexpressions and then assembling
 * a complete SQL statement from these subexpressions.
 *
 */
public class SQLSelect {
    public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/service/md/SQLSelect.java#2 $$Change: 651448 $";

    /**
     * The Model.
     */
    Model mModel;

    /**
     * Sets the Model.
     * @param pModel The Model.
     */
    void setModel(Model pModel) {
	mModel = pModel;
    }

    /**
     * Returns the Model.
     * @return The Model.
     */
    public Model getModel() {
	return mModel;
    }

    /**
     * The function adapter for adapting functional expressions into SQL
     * that is portable among different databases.
     */
    FunctionAdapter mFunctionAdapter;

    /**
     * Sets the function adapter for adapting functional expressions into SQL
     * that is portable among different databases.
     * @param pFunctionAdapter The function adapter for adapting functional expressions into SQL
     * that is portable among different databases.
     */
    void setFunctionAdapter(FunctionAdapter pFunctionAdapter) {
	mFunctionAdapter = pFunctionAdapter;
    }

    /**
     * Returns the function adapter for adapting functional expressions into SQL
     * that is portable among different databases.
     * @return The function adapter for adapting functional expressions into SQL
     * that is portable among different databases.
     */
    public FunctionAdapter getFunctionAdapter() {
	return mFunctionAdapter;
    }

    /**
     * True if the statement can have Group By columns represented
     * by the aliased names of the select expressions, false if
     * the actual column names should be used.
     */
    boolean mGroupByColumnAlias = true;

    /**
     * True if the statement can have Group By columns represented
     * by the aliased names of the select expressions, false if
     * the actual column names should be used.
     * @param pGroupByColumnAlias True if the statement can have Group By columns represented
     * by the aliased names of the select expressions, false if
     * the actual column names should be used.
     */
    void setGroupByColumnAlias(boolean pGroupByColumnAlias) {
	mGroupByColumnAlias = pGroupByColumnAlias;
    }

    /**
     * Return true if the statement can have Group By columns represented
     * by the aliased names of the select expressions, false if
     * the actual column names should be used.
     * @return True if the statement can have Group By columns represented
     * by the aliased names of the select expressions, false if
     * the actual column names should be used.
     */
    public boolean isGroupByColumnAlias() {
	return mGroupByColumnAlias;
    }

    /**
     * The default JDBC date format str.
     */
    String mDateFormat = "yyyy-MM-dd HH:mm:ss";

    /**
     * Set the date format str.
     * @param pDateFormat date format string
     */
    public void setDateFormat(String pDateFormat) {
	// The value must be a SimpleDateFormat pattern. An invalid pattern fails only when a Date
	// constant is translated, and the output should stay inside the {ts '...'} escape format.
	mDateFormat = pDateFormat;
    }

    /**
     * Get the date format str.
     */
    public String getDateFormat() {
	return mDateFormat;
    }

    /**
     * List of dimension expressions
     */
    List mDimensionExpressions = new ArrayList();

    /**
     * Set list of dimension expressions
     * @param pDimensionExpressions list of dimension expressions
     */
    void setDimensionExpressions(List pDimensionExpressions) {
	// This replaces the list rather than copying it. List order is the select column order, the
	// not-null clause order and the group-by order, and entries must be AliasExpression instances.
	mDimensionExpressions = pDimensionExpressions;
    }
    
    /**
     * Get list of dimension expressions
     */
    List getDimensionExpressions() {
	return mDimensionExpressions;
    }

    /**
     * List of variable expressions
     */
    List mVariableExpressions = new ArrayList();

    /**
     * Set list of variable expressions
     * @param pVariableExpressions list of variable expressions
     */
    void setVariableExpressions(List pVariableExpressions) {
	mVariableExpressions = pVariableExpressions;
    }

    /**
     * Get list of variable expressions
     * @return List of variable expressions
     */
    List getVariableExpressions() {
	return mVariableExpressions;
    }

    /**
     * List of where expressions
     */
    List mWhereExpressions = new ArrayList();

    /**
     * Set list of where expressions
     * @param pWhereExpressions list of where expressions
     */
    void setWhereExpressions(List pWhereExpressions) {
	mWhereExpressions = pWhereExpressions;
    }

    /**
     * Get list of where expressions
     */
    List getWhereExpressions() {
	return mWhereExpressions;
    }

    /**
     * Constructor
     * @param pModel metadata model
     * @param pFunctionAdapter function adapter used to transform relational functions
     * into SQL
     * @param isGroupByColumnAlias - alias the columns for the group by clause
     * @param pDateFormat - date format used to transform into SQL
     * @exception atg.md.MDException
     */
    public SQLSelect(Model pModel, FunctionAdapter pFunctionAdapter, boolean isGroupByColumnAlias, String pDateFormat) throws MDException {
	// Set the Model and Function Adapter
	setModel(pModel);
	setFunctionAdapter(pFunctionAdapter);
	// Set GroupByColumnAlias
	setGroupByColumnAlias(isGroupByColumnAlias);
	// Set DateFormat
	setDateFormat(pDateFormat);
    }

    /**
     * Adds a new dimension expression alias. Used for select columns and
     * to construct group by clause.
     * @param pAlias
     * @param pExpression
     * @exception atg.md.MDException
     */
    public void addDimensionExpression(String pAlias, Expression pExpression) throws MDException {
	// A dimension expression is translated in the select list and again in the not-null where
	// clause. When group-by aliasing is off, it is translated a third time in GROUP BY, so each of
	// its constants is bound up to three times.
	getDimensionExpressions().add(new AliasExpression(pAlias, pExpression));
    }

    /**
     * Adds a new variable expression alias.
     * @param pAlias
     * @param pExpression
     * @exception atg.md.MDException
     */
    public void addVariableExpression(String pAlias, Expression pExpression) throws MDException {
	getVariableExpressions().add(new AliasExpression(pAlias, pExpression));
    }

    /**
     * Adds a new where expression
     * @param pExpression
     * @exception atg.md.MDException
     */
    public void addWhereExpression(Expression pExpression) throws MDException {
	// Where expressions carry no alias. They become the keep part of the WHERE clause, combined
	// with AND.
	getWhereExpressions().add(pExpression);
    }

    /**
     * Returns the SQL statement for the select expressions. The input parameters are
     * added to the pParams array list.
     * @param pParams List
     * @exception atg.md.MDException
     * @return SQL statement for the select expressions. The input parameters are
     * added to the pParams array list.
     */
    public String getSQLString(List pParams) throws MDException {
	// The SQL Select statement
	StringBuffer sqlString = new StringBuffer();
	// Collects the property names referenced by the expressions
	Set columnNames = new HashSet();
	// Get the select expression
	String select = getSQLSelectString(pParams,columnNames);
	// Get the where expression
	String where = getSQLWhereString(pParams,columnNames);
	// Get the groupby expression
	String groupby = getSQLGroupByString(pParams,columnNames);
	// Get the from expression
	String from = getSQLFromString(pParams,columnNames);
	// Construct the SQL statement
	// SELECT
	sqlString.append("SELECT ");
	// The clauses are built in the order select, where, group by, from, and that order matters
	// twice. Each builder appends bound values to pParams in the order its "?" markers appear, so
	// select, where and group by must run in the same order their clauses are written out below.
	// The from builder must run last because it reads the property names that the other three
	// collected into columnNames. It adds no parameters of its own.
	if ((select != null) && (select.length() > 0)) {
	    sqlString.append(select);
	}
	// FROM
	if ((from != null) && (from.length() > 0)) {
	    sqlString.append(" FROM "+from);
	}
	// WHERE
	if ((where != null) && (where.length() > 0)) {
	    sqlString.append(" WHERE "+where);
	}
	// GROUP BY
	if ((groupby != null) && (groupby.length() > 0)) {
	    sqlString.append(" GROUP BY "+groupby);
	}
	return sqlString.toString();
    }

    /**
     * Creates a constant SQL expression from an expression. The input parameters are
     * added to the pParams array list. Constant expressions are handled differently
     * from other expressions because they are delivered as parameter expressions.
     * @param pConstantExpression
     * @param pParams List
     * @param pColumnNames Set
     * @exception atg.md.MDException
     * @return string SQL expression
     */
    String createConstantSQLExpression(ConstantExpression pConstantExpression, List pParams, Set pColumnNames) throws MDException {
	// Only Number, String and Date values are accepted. Any other type, including a null value,
	// falls through to the MDException below.
	Object value = pConstantExpression.getValue();
	// Number
	if (value instanceof Number) {
	    // Numbers and strings are bound as parameters, so each occurrence adds one "?" and one
	    // entry to pParams, in the same order.
	    pParams.add(value);
	    return "?";
	} 
	// String
	else if (value instanceof String) {
	    pParams.add(value);
	    return "?";
	}
	// Date
	else if (value instanceof Date) {
            // A new formatter is built on every call because SimpleDateFormat is not thread-safe
            // and the pattern can change through setDateFormat. It formats in the JVM's default
            // time zone.
            DateFormat df = new SimpleDateFormat(getDateFormat());
 	    // Dates are inlined as a JDBC timestamp escape rather than bound as "?" parameters, so
 	    // nothing is added to pParams. With the default pattern the result has the shape {ts
 	    // 'yyyy-MM-dd HH:mm:ss'} with the digits filled in.
 	    String dateString = "{ts '" + df.format((Date)value) + "'}";           

            // Handle oracle as a special case
            if (getFunctionAdapter()!= null &&
                getFunctionAdapter() instanceof OracleFunctionAdapterImpl &&
                ((OracleFunctionAdapterImpl) getFunctionAdapter()).isTransferTimeStamp()) {
                // Only when the adapter is an OracleFunctionAdapterImpl with isTransferTimeStamp
                // enabled is the escape rewritten by that adapter. All other cases keep the escape
                // text.
                return ((OracleFunctionAdapterImpl) getFunctionAdapter()).transferTimeStamp(dateString);
            } else {
                return (dateString);
            }
	}
	// Illegal value
	throw new MDException(
			      DatasetDomainResources.format("invalidConstantExpression", value));
    }

    /**
     * Returns the SQL expression from a Property expression that indicates the table name.
     * @param pPropertyExpression
     * @exception atg.md.MDException
     * @return SQL expression from a Property expression that indicates the table name.
     */
    String createPropertyExpressionTableName(PropertyExpression pPropertyExpression) throws MDException {
	if (pPropertyExpression != null) {
	    String propertyName = (String)pPropertyExpression.getValue();
	    // Look up the column for the property in the model
	    Column column = getModel().getColumn(propertyName);
	    // If the column was not found, then this is an error
	    if (column == null) {
		throw new MDException(
				      DatasetDomainResources.format("invalidProperty", propertyName));
	    }
	    // This name qualifies the column as "name.column". It is also the key getSQLFromString
	    // passes to getModel().getTable and the alias it writes after the real table name.
	    return column.getTableName();
	}
	return null;
    }

    /**
     * Returns the SQL expression from a Property expression that indicates the column name
     * @param pPropertyExpression
     * @exception atg.md.MDException
     * @return SQL expression from a Property expression that indicates the column name
     */
    String createPropertyExpressionColumnName(PropertyExpression pPropertyExpression) throws MDException {
	if (pPropertyExpression != null) {
	    String propertyName = (String)pPropertyExpression.getValue();
	    // Look up the column for the property in the model
	    Column column = getModel().getColumn(propertyName);
	    // If the column was not found, then this is an error
	    if (column == null) {
		throw new MDException(
				      DatasetDomainResources.format("invalidProperty", propertyName));
	    }
	    return column.getColumnName();
	}
	return null;
    }

    /**
     * Creates a property SQL expression from an Property Expression. The input parameters are
     * added to the pParams array list.
     * @param pPropertyExpression
     * @param pParams List
     * @param pColumnNames Set
     * @exception atg.md.MDException
     * @return Property SQL expression from an Property Expression. The input parameters are
     * added to the pParams array list.
     */
    String createPropertySQLExpression(PropertyExpression pPropertyExpression, List pParams, Set pColumnNames) throws MDException {
	// The raw property name, not the column name, goes into pColumnNames. The join and FROM
	// builders later look it up again in the model. It is recorded only after both lookups
	// succeed, so an unknown property throws before anything is added.
	Object propertyName = pPropertyExpression.getValue();
	// Get the table name of the column if it exists
	String tableName = createPropertyExpressionTableName(pPropertyExpression);
	// Get the column name of the column if it exists
	String colName = createPropertyExpressionColumnName(pPropertyExpression);
	// Add the property name to the column name set
	pColumnNames.add(propertyName);
	// Return the SQL column expression
	return tableName + "." + colName;
    }

    /**
     * Creates an aggregate SQL expression from an Aggregate Expression. The input parameters are
     * added to the pParams array list.
     * @param pAggregateExpression
     * @param pParams List
     * @param pColumnNames Set
     * @exception atg.md.MDException
     * @return Aggregate SQL expression from an Aggregate Expression. The input parameters are
     * added to the pParams array list.
     */
    String createAggregateSQLExpression(AggregateExpression pAggregateExpression, List pParams, Set pColumnNames) throws MDException {
	// Get the aggregate function with the input term expression.
	String aggregate = null;
	// Get the SQL function
	switch (((Number)pAggregateExpression.getValue()).intValue()) {
	case 300 : aggregate = "COUNT"; break;
	case 301 : aggregate = "SUM"; break;
	case 302 : aggregate = "AVG"; break;
	case 303 : aggregate = "MIN"; break;
	case 304 : aggregate = "MAX"; break;
	default:
	    throw new MDException(
				  DatasetDomainResources.format("invalidAggregateExpression", pAggregateExpression));
	}
	// Get the input for aggregate
	String aggregateExpressionTerm = "*";
	// An aggregate with no term renders with "*", for example COUNT(*). This adds no parameters.
	if (pAggregateExpression.getTerm(0) != null) { 
	    // Translate the expression term to SQL
	    aggregateExpressionTerm = createSQLExpression(pAggregateExpression.getTerm(0),pParams,pColumnNames);
	}
	// Return the aggregate SQL expression
	return aggregate+"("+aggregateExpressionTerm+")";
    }

    /**
     * Creates a relation SQL expression from an Relation Expression. The input parameters are
     * added to the pParams array list.
     * @param pRelationExpression
     * @param pParams List
     * @param pColumnNames Set
     * @exception atg.md.MDException
     * @return Relation SQL expression from an Relation Expression. The input parameters are
     * added to the pParams array list.
     */
    String createRelationSQLExpression(RelationExpression pRelationExpression, List pParams, Set pColumnNames) throws MDException {
	// Get the relation operator for the two input terms.
	String relation = null;
	// Get the SQL relation
	switch (((Number)pRelationExpression.getValue()).intValue()) {
	// Both terms are parenthesized and translated left to right. Term 0's parameters therefore
	// precede term 1's in pParams, matching the "?" order, for example "(t.a) >= (?)".
	case 200 : relation = "=";  break;
	case 201 : relation = "<>"; break;
	case 202 : relation = "<";  break;
	case 203 : relation = ">";  break;
	case 204 : relation = "<="; break;
	case 205 : relation = ">="; break;
	default:
	    throw new MDException(
				  DatasetDomainResources.format("invalidRelationExpression", pRelationExpression));
	}
	// Translate the first expression term to SQL
	String relationExpressionTerm1 = createSQLExpression(pRelationExpression.getTerm(0),pParams,pColumnNames);
	// Translate the second expression term to SQL
	String relationExpressionTerm2 = createSQLExpression(pRelationExpression.getTerm(1),pParams,pColumnNames);
	// Return the relation SQL expression of the two terms
	return "("+relationExpressionTerm1+") "+relation+" ("+relationExpressionTerm2+")";
    }

    /**
     * Creates a logical AND or OR SQL expression from an Logical Expression. The input parameters are
     * added to the pParams array list.
     * @param pLogicalExpression
     * @param pParams List
     * @param pColumnNames Set
     * @exception atg.md.MDException
     * @return Logical AND or OR SQL expression from an Logical Expression. The input parameters are
     * added to the pParams array list.
     */
    String createLogicalSQLExpression(LogicalExpression pLogicalExpression, List pParams, Set pColumnNames) throws MDException {
	// Get the logical and/or operator for the two input terms.
	String logical = null;
	// Get the SQL logical operator
	switch (((Number)pLogicalExpression.getValue()).intValue()) {
	// Only two terms are read, so an AND or OR over more operands must be nested as a tree of
	// two-term expressions.
	case 100 : logical = "AND"; break;
	case 101 : logical = "OR"; break;
	default:
	    throw new MDException(
				  DatasetDomainResources.format("invalidLogicalExpression", pLogicalExpression));
	}
	// Translate the first expression term to SQL
	String logicalExpressionTerm1 = createSQLExpression(pLogicalExpression.getTerm(0),pParams,pColumnNames);
	// Translate the second expression term to SQL
	String logicalExpressionTerm2 = createSQLExpression(pLogicalExpression.getTerm(1),pParams,pColumnNames);
	// Return the logical SQL expression of the two terms
	return "("+logicalExpressionTerm1+") "+logical+" ("+logicalExpressionTerm2+")";
    }

    /**
     * Creates a logical NOT SQL expression from an Logical Not Expression. The input parameters are
     * added to the pParams array list.
     * @param pLogicalNotExpression
     * @param pParams List
     * @param pColumnNames Set
     * @exception atg.md.MDException
     * @return Logical NOT SQL expression from an Logical Not Expression. The input parameters are
     * added to the pParams array list.
     */
    String createLogicalNotSQLExpression(LogicalNotExpression pLogicalNotExpression, List pParams, Set pColumnNames) throws MDException {
	// Translate the expression term to SQL
	String logicalNotExpression = createSQLExpression((Expression)pLogicalNotExpression.getValue(),pParams,pColumnNames);
	// Return the NOT expression term
	return "NOT("+logicalNotExpression+ ")";
    }

    /**
     * Creates a timestamp interval SQL expression from an Timestamp Interval Expression. The input parameters are
     * added to the pParams array list.
     * @param pTimestampIntervalExpression
     * @param pParams List
     * @param pColumnNames Set
     * @exception atg.md.MDException
     * @return Timestamp Interval SQL expression from an Timestamp Interval Expression. The input parameters are
     * added to the pParams array list.
     */
    String createTimestampIntervalSQLExpression(TimestampIntervalExpression pTimestampIntervalExpression, List pParams, Set pColumnNames) throws MDException {
	// Get the SQL function with the input term expression.
	String expression = null;
	// Get the SQL function
	switch (((Number)pTimestampIntervalExpression.getValue()).intValue()) {
	// These are JDBC escape interval keywords. They are emitted bare, with no parentheses and no
	// parameters, and an unknown code throws.
	case 1 : expression = "SQL_TSI_FRAC_SECOND"; break;
	case 2 : expression = "SQL_TSI_SECOND"; break;
	case 3 : expression = "SQL_TSI_MINUTE"; break;
	case 4 : expression = "SQL_TSI_HOUR"; break;
	case 5 : expression = "SQL_TSI_DAY"; break;
	case 6 : expression = "SQL_TSI_WEEK"; break;
	case 7 : expression = "SQL_TSI_MONTH"; break;
	case 8 : expression = "SQL_TSI_QUARTER"; break;
	case 9 : expression = "SQL_TSI_YEAR"; break;
	default:
	    throw new MDException(
				  DatasetDomainResources.format("invalidFunctionExpression", pTimestampIntervalExpression));
	}
        // Return the timestamp interval SQL expression
	return expression;
    }

    /**
     * Creates a standard primative function SQL expression from an Function Expression. The input parameters are
     * added to the pParams array list. Function expressions are primatives in the dataset domain
     * in that they do not have any corresponding JDBC methods for executing the operations.
     * @param pFunctionExpression
     * @param pParams List
     * @param pColumnNames Set
     * @exception atg.md.MDException
     * @return Primative SQL Function expression from an Function Expression. The input parameters are
     * added to the pParams array list.
     */
    String createPrimativeFunctionSQLExpression(FunctionExpression pFunctionExpression, List pParams, Set pColumnNames) throws MDException {
	StringBuffer buff = new StringBuffer();
	// Get the functor operator for the input terms.
	String functor = null;
	// Get the functor
	switch (((Number)pFunctionExpression.getValue()).intValue()) {
	case 400 : 
	case 401 : 
	case 402 : 
	case 403 : 
	    switch (((Number)pFunctionExpression.getValue()).intValue()) {
	    case 400 : functor = "+"; break;
	    case 401 : functor = "-"; break;
	    case 402 : functor = "*"; break;
	    case 403 : functor = "/"; break;
	    default:
		throw new MDException(
				      DatasetDomainResources.format("invalidFunctionExpression", pFunctionExpression));
	    }
	    // The operator goes between parenthesized terms. For example, code 400 over terms a, b, c
	    // gives "(a)+(b)+(c)". A single term gives "(a)" and no terms give an empty string.
	    for (int i=0; i<pFunctionExpression.getNumTerms(); i++) {
		// Translate the expression term to SQL
		String functionExpression = createSQLExpression(pFunctionExpression.getTerm(i),pParams,pColumnNames);
		// Append to the buffer
		buff.append("("+functionExpression+")");
		// Append the functor operator if another input term exists
		if (i<pFunctionExpression.getNumTerms()-1) {
		    buff.append(functor);
		}
	    }
	    return buff.toString();
	default:
	    throw new MDException(
				  DatasetDomainResources.format("invalidFunctionExpression", pFunctionExpression));
	}
    }

    /**
     * Creates a standard function SQL expression from an Function Expression. The input parameters are
     * added to the pParams array list. Function expressions that are not primatives in the dataset domain
     * are usually functions that have corresponding JDBC methods for executing the operations.
     * The advantage of this approach is that the SQL can be executed on databases that do not
     * directly support a particular function.
     * @param pFunctionExpression
     * @param pParams List
     * @param pColumnNames Set
     * @exception atg.md.MDException
     * @return Standard SQL Function expression from an Function Expression. The input parameters are
     * added to the pParams array list.
     */
    String createStandardFunctionSQLExpression(FunctionExpression pFunctionExpression, List pParams, Set pColumnNames) throws MDException {
	StringBuffer buff = new StringBuffer();
	// Get the functor for the input terms.
	String functor = null;
	// Get the functor
	switch (((Number)pFunctionExpression.getValue()).intValue()) {
	case 400 : 
	case 401 : 
	case 402 : 
	case 403 : 
	    return createPrimativeFunctionSQLExpression(pFunctionExpression,pParams, pColumnNames);
	case 410 : 
	case 411 : 
	case 412 : 
	case 413 : 
	case 414 : 
	case 415 : 
	case 416 : 
	case 417 :
	case 420 : 
	case 421 : 
	case 422 : 
	case 423 : 
	case 424 : 
	case 425 : 
	case 426 : 
	case 430 : 
	case 431 : 
	case 432 : 
	case 433 : 
	case 434 : 
	case 440 : 
	case 441 : 
	case 442 :
	case 450 :
	case 451 :
	    switch (((Number)pFunctionExpression.getValue()).intValue()) {
		// Numeric functions
	    case 410 : functor = "MOD"; break;
	    case 411 : functor = "ABS"; break;
	    case 412 : functor = "FLOOR"; break;
	    case 413 : functor = "CEILING"; break;
	    case 414 : functor = "ROUND"; break;
	    case 415 : functor = "TRUNCATE"; break;
	    case 416 : functor = "POWER"; break;
	    case 417 : functor = "SQRT"; break;
		// String functions
	    case 420 : functor = "CONCAT"; break;
	    case 421 : functor = "LENGTH"; break;
	    case 422 : functor = "SUBSTRING"; break;
	    case 423 : functor = "LCASE"; break;
	    case 424 : functor = "UCASE"; break;
	    case 425 : functor = "LTRIM"; break;
	    case 426 : functor = "RTRIM"; break;
		// Timestamp functions
	    case 430 : functor = "YEAR"; break;
	    case 431 : functor = "QUARTER"; break;
	    case 432 : functor = "MONTH"; break;
	    case 433 : functor = "WEEK"; break;
	    case 434 : functor = "DAY"; break;
	    case 440 : functor = "HOUR"; break;          
	    case 441 : functor = "MINUTE"; break;          
	    case 442 : functor = "SECOND"; break;  
	    case 450 : functor = "TIMESTAMPADD"; break;  
	    case 451 : functor = "TIMESTAMPDIFF"; break;  
	    default:
		throw new MDException(
				      DatasetDomainResources.format("invalidFunctionExpression", pFunctionExpression));
	    }
	    // Functor bracket
	    buff.append("{fn "+functor+"(");
	    // This produces a JDBC escape such as "{fn MOD(t.a,?)}", with arguments separated by
	    // commas and no spaces. A function with no terms gives "{fn NAME()}".
	    for (int i=0; i<pFunctionExpression.getNumTerms(); i++) {
		// Translate the expression term to SQL
		String functionExpression = createSQLExpression(pFunctionExpression.getTerm(i),pParams,pColumnNames);
		// Append to the buffer
		buff.append(functionExpression);
		// Append the argument separator if another input term exists
		if (i<pFunctionExpression.getNumTerms()-1) {
		    buff.append(",");
		}
	    }
	    // Functor bracket
	    buff.append(")}");
	    return buff.toString();
	default:
	    throw new MDException(
				  DatasetDomainResources.format("invalidFunctionExpression", pFunctionExpression));
	}
    }

    /**
     * Creates an adapted function SQL expression from an Function Expression. The input parameters are
     * added to the pParams array list. Function expressions that are not primatives in the dataset domain
     * are usually functions that do not have corresponding JDBC methods for executing the operations
     * but can be delivered through vendor specific SQL.
     * The advantage of this approach is that intermediate JDBC is not required.
     * The disadvantage is that vendor specific SQL is required to execute the particular function.
     * @param pFunctionExpression
     * @param pParams List
     * @param pColumnNames Set
     * @exception atg.md.MDException
     * @return Adapted SQL Function expression from an Function Expression. The input parameters are
     * added to the pParams array list.
     */
    String createAdaptedFunctionSQLExpression(FunctionExpression pFunctionExpression, List pParams, Set pColumnNames) throws MDException {
	// Codes 400-403 bypass the adapter and become plain infix arithmetic. Every other supported
	// code is mapped to the adapter's own function code before the adapter is called.
	FunctionAdapter sqlAdapter = getFunctionAdapter();
	String sql = null;
	// createFunctionSQLExpression only calls this method when an adapter is set, so this branch is
	// reached only on a direct call.
	if (sqlAdapter == null) {
	    throw new UnsupportedException(
					   DatasetDomainResources.format("invalidFunctionExpression", pFunctionExpression));
	}
	int functor;
	// Map the function to the adapter's function code
	switch (((Number)pFunctionExpression.getValue()).intValue()) {
	case 400 : 
	case 401 : 
	case 402 : 
	case 403 : 
	    // Standard functions
	    return createPrimativeFunctionSQLExpression(pFunctionExpression,pParams, pColumnNames);
	    // Numeric functions
	case 410 : functor = Functions.FUNCTION_NUM_MOD; break; // MOD
	case 411 : functor = Functions.FUNCTION_NUM_ABS; break; // ABS
	case 412 : functor = Functions.FUNCTION_NUM_FLOOR; break; // FLOOR
	case 413 : functor = Functions.FUNCTION_NUM_CEIL; break; // CEILING
	case 414 : functor = Functions.FUNCTION_NUM_ROUND; break; // ROUND
	case 415 : functor = Functions.FUNCTION_NUM_TRUNCATE; break; // TRUNCATE
	case 416 : functor = Functions.FUNCTION_NUM_POWER; break; // POW
	case 417 : functor = Functions.FUNCTION_NUM_SQRT; break; // SQRT
	    // String functions
	case 420 : functor = Functions.FUNCTION_STR_CONCAT; break; // CONCAT
	case 421 : functor = Functions.FUNCTION_STR_LENGTH; break; // LENGTH
	case 422 : functor = Functions.FUNCTION_STR_SUBSTR; break; // SUBSTRING
	case 423 : functor = Functions.FUNCTION_STR_LCASE; break; // LCASE
	case 424 : functor = Functions.FUNCTION_STR_UCASE; break; // UCASE
	case 425 : functor = Functions.FUNCTION_STR_LTRIM; break; // LTRIM
	case 426 : functor = Functions.FUNCTION_STR_RTRIM; break; // RTRIM
	    // Timestamp functions
	case 430 : functor = Functions.FUNCTION_DATE_YEAR; break; // YEAR
	case 431 : functor = Functions.FUNCTION_DATE_QTR; break; // QUARTER
	case 432 : functor = Functions.FUNCTION_DATE_MONTH; break; // MONTH
	case 433 : functor = Functions.FUNCTION_DATE_WEEK; break; // WEEK
	case 434 : functor = Functions.FUNCTION_DATE_DAYOFYEAR; break; // DAY
	case 440 : functor = Functions.FUNCTION_TIME_HOUR; break; // HOUR
	case 441 : functor = Functions.FUNCTION_TIME_MIN; break; // MINUTE
	case 442 : functor = Functions.FUNCTION_TIME_SEC; break; // SECOND
	case 450 : functor = Functions.FUNCTION_TS_ADD; break; // TIMESTAMPADD
	case 451 : functor = Functions.FUNCTION_TS_DIFF; break; // TIMESTAMPDIFF
	default:
	    throw new MDException(
				  DatasetDomainResources.format("invalidFunctionExpression", pFunctionExpression));
	}
	// Adapt the function
	try {
	    // Construct prepared expressions
	    PreparedExpression[] arguments = new PreparedExpression[pFunctionExpression.getNumTerms()];
	    // Construct prepared expression for each expression term
	    for (int i=0; i<pFunctionExpression.getNumTerms(); i++) {
		// Maintain a parameter list for the arguments
		List params = new ArrayList();
		// Translate the expression term to SQL
		String functionExpression = createSQLExpression(pFunctionExpression.getTerm(i),params,pColumnNames);
		// Construct the prepared statement argument
		arguments[i] = new PreparedExpression(functionExpression);
		// Iterate through the parameters for the function arguments
		Iterator it = params.iterator();
		// Parameters start at counter 1
		for (int j=1; it.hasNext(); ) {
		    // Each argument was translated into its own fresh parameter list, so its placeholders
		    // are numbered from 1 within that argument, as JDBC numbers them. For example, an
		    // argument "(?)*(?)" with values 2 and 3 gets setObject(1,2) and setObject(2,3).
		    arguments[i].setObject(j++,it.next());
		}
	    }
	    // Get the function expression
	    PreparedExpression expression = sqlAdapter.getFunctionExpression(functor,arguments);
	    // Set the output parameters for the function arguments
	    Object[] params = expression.getParameters();
	    // Add the prepared expressions to the output parameter list
	    for (int i=0; i<params.length; i++) {
		// Bound values are taken from the adapter's result, not from the argument lists. The
		// adapter may reorder, repeat or drop arguments in its SQL, and pParams must follow the
		// order of the "?" markers in that returned SQL.
		pParams.add(params[i]);
	    }
	    // The output function SQL
	    sql = expression.getSQL();
	    return sql;
	} catch (AdapterException ae) {
	    // Adapter failures are rethrown as MDException, so callers see only MDException from
	    // translation.
	    throw new MDException(ae);
	}
    }

    /**
     * Creates a function SQL expression from an Function Expression. The input parameters are
     * added to the pParams array list.
     * A function expression that does not have a function adapter defined is a standard function
     * meaning that it has a corresponding JDBC method for executing the operations.
     * A function expression that does have a function adapter defined is an adapted function
     * meaning that it must be translated to appropriate SQL.
     * @param pFunctionExpression
     * @param pParams List
     * @param pColumnNames Set
     * @exception atg.md.MDException
     * @return SQL Function expression from an Function Expression. The input parameters are
     * added to the pParams array list.
     */
    String createFunctionSQLExpression(FunctionExpression pFunctionExpression, List pParams, Set pColumnNames) throws MDException {
	FunctionAdapter sqlAdapter = getFunctionAdapter();
	// Whether an adapter is set decides the SQL style for every function code. With an adapter,
	// the function SQL comes from the adapter. Without one, JDBC {fn} escapes are used.
	if (sqlAdapter != null) {
	    return createAdaptedFunctionSQLExpression(pFunctionExpression,pParams, pColumnNames);
	} else {
	    return createStandardFunctionSQLExpression(pFunctionExpression,pParams, pColumnNames);
	}
    }

    /**
     * Creates a SQL expression from an expression. The input parameters are
     * added to the pParams array list.
     * @param pExpression
     * @param pParams List
     * @param pColumnNames Set
     * @exception atg.md.MDException
     * @return SQL expression from an expression. The input parameters are
     * added to the pParams array list.
     */
    String createSQLExpression(Expression pExpression, List pParams, Set pColumnNames) throws MDException {
	// A constant expression
	if (pExpression instanceof ConstantExpression) {
	    return createConstantSQLExpression((ConstantExpression)pExpression,pParams, pColumnNames);
	} 
	// A property expression that corresponds to a column in the database
	else if (pExpression instanceof PropertyExpression) {
	    return createPropertySQLExpression((PropertyExpression)pExpression,pParams, pColumnNames);
	} 
	// An aggregate expression containing an expression term
	else if (pExpression instanceof AggregateExpression) {
	    return createAggregateSQLExpression((AggregateExpression)pExpression,pParams, pColumnNames);
	} 
	// A relation expression containing two expression terms
	else if (pExpression instanceof RelationExpression) {
	    return createRelationSQLExpression((RelationExpression)pExpression,pParams, pColumnNames);
	} 
	// A logical AND/OR expression containing two expression terms
	else if (pExpression instanceof LogicalExpression) {
	    return createLogicalSQLExpression((LogicalExpression)pExpression,pParams, pColumnNames);
	} 
	// A logical NOT expression containing one expression term
	else if (pExpression instanceof LogicalNotExpression) {
	    return createLogicalNotSQLExpression((LogicalNotExpression)pExpression,pParams, pColumnNames);
	} 
	// A function expression containing one or more expression terms
	else if (pExpression instanceof FunctionExpression) {
	    return createFunctionSQLExpression((FunctionExpression)pExpression,pParams, pColumnNames);
	} 
	// A timestamp interval expression containing an integer value
	else if (pExpression instanceof TimestampIntervalExpression) {
	    return createTimestampIntervalSQLExpression((TimestampIntervalExpression)pExpression,pParams, pColumnNames);
	} 
	// Others are not supported
	else {
	    // Only the listed expression types translate. A null pExpression matches none of them and
	    // reaches getClass() here, which fails with a NullPointerException rather than an
	    // MDException.
	    throw new MDException(
				  DatasetDomainResources.format("unknownExpression", pExpression.getClass().getName()));
	}
    }

    /**
     * Returns an SQL select string of SQL expressions representing dataset dimension selected columns.
     * @param pParams
     * @param pColumnNames Set
     * @exception atg.md.MDException
     * @return SQL select string of SQL expressions representing dataset dimension selected columns.
     */
    String getSQLDimensionSelectString(List pParams, Set pColumnNames) throws MDException {
	StringBuffer selectString = new StringBuffer();
	Iterator it = getDimensionExpressions().iterator();
	while (it.hasNext()) {
	    // List entries must be AliasExpression instances or the cast fails. Each element is
	    // written as "expression alias" without AS, and elements are separated by commas with no
	    // spaces.
	    AliasExpression aliasExpression = (AliasExpression)it.next();
	    Expression expression = aliasExpression.getExpression();
	    String alias = aliasExpression.getAlias();
	    // Translate a dimension expression to SQL
	    String selectListElement = createSQLExpression(expression,pParams, pColumnNames);
	    // Append the expression and its alias to the select string buffer
	    selectString.append(selectListElement+" "+alias);
	    // Append a "," if there are still select elements
	    if (it.hasNext()) {
		selectString.append(",");
	    }
	}
	return selectString.toString();
    }
    
    /**
     * Returns an SQL select string of SQL expressions representing dataset variable selected columns.
     * @param pParams
     * @param pColumnNames Set
     * @exception atg.md.MDException
     * @return SQL select string of SQL expressions representing dataset variable selected columns.
     */
    String getSQLVariableSelectString(List pParams, Set pColumnNames) throws MDException {
	StringBuffer selectString = new StringBuffer();
	Iterator it = getVariableExpressions().iterator();
	while (it.hasNext()) {
	    AliasExpression aliasExpression = (AliasExpression)it.next();
	    Expression expression = aliasExpression.getExpression();
	    String alias = aliasExpression.getAlias();
	    // Translate a variable expression to SQL
	    String selectListElement = createSQLExpression(expression,pParams, pColumnNames);
	    // Append to the select string buffer
	    selectString.append(selectListElement+" "+alias);
	    // Append a "," if there are still select elements
	    if (it.hasNext()) {
		selectString.append(",");
	    }
	}
	return selectString.toString();
    }

    /**
     * Returns an SQL select string of SQL expressions representing 
     * selected columns.
     * @param pParams
     * @param pColumnNames Set
     * @exception atg.md.MDException
     * @return SQL select string of SQL expressions representing dataset selected columns.
     */
    String getSQLSelectString(List pParams, Set pColumnNames) throws MDException {
	StringBuffer selectString = new StringBuffer();
	String dimensionSelectString = null;
	String variableSelectString = null;
	// Select the dimension columns
	dimensionSelectString = getSQLDimensionSelectString(pParams, pColumnNames);
	// Select the variable columns
	variableSelectString = getSQLVariableSelectString(pParams, pColumnNames);
	// Append the dimension select elements
	selectString.append(dimensionSelectString);
	// Append the variable select elements if any exist
	if ((variableSelectString != null) && variableSelectString.length() > 0) {
	    // Variable columns always follow dimension columns, so result column positions are the
	    // dimensions in list order, then the variables in list order.
	    selectString.append((selectString.length() > 0 ? "," : "")+variableSelectString);
	}
	return selectString.toString();
    }

    /**
     * Returns the keep clauses that are defined separately from the join
     * condition of the table.
     * @param pParams
     * @param pColumnNames Set
     * @exception atg.md.MDException
     * @return SQL keep string of SQL expressions representing the keep of an SQL select statement.
     */
    String getSQLKeepWhereString(List pParams, Set pColumnNames) throws MDException {
	StringBuffer whereString = new StringBuffer();
	// Get the where clause
	Iterator it = getWhereExpressions().iterator();
	while (it.hasNext()) {
	    // Every where expression is parenthesized and the results are joined with AND, for example
	    // "(e1) AND (e2)". An empty list gives an empty string.
	    Expression e = (Expression)it.next();
	    // Translate the expression to SQL
	    String whereClauseElement = createSQLExpression(e,pParams, pColumnNames);
	    // Append to the string buffer
	    whereString.append("("+whereClauseElement+")");
	    // Append a " AND " if there are still where elements
	    if (it.hasNext()) {
		whereString.append(" AND ");
	    }
	}
	return whereString.toString();
    }

    /**
     * Returns the where clause string requiring the dimension expressions to be not null.
     * @param pParams
     * @param pColumnNames Set
     * @exception atg.md.MDException
     * @return SQL where string of SQL expressions representing dimension clauses.
     */
    String getSQLDimensionWhereString(List pParams, Set pColumnNames) throws MDException {
	StringBuffer whereString = new StringBuffer();
	// Get the where clause
	Iterator it = getDimensionExpressions().iterator();
	// Dimension expressions are translated a second time here. Any constants they contain are
	// bound again, once per occurrence, and rows whose dimension value is null are excluded.
	while (it.hasNext()) {
	    AliasExpression aliasExpression = (AliasExpression)it.next();
	    Expression expression = aliasExpression.getExpression();
	    String alias = aliasExpression.getAlias();
	    // Translate the expression to SQL
	    String selectListElement = createSQLExpression(expression,pParams, pColumnNames);
	    // Append to the string buffer
	    whereString.append("("+selectListElement+" is not null)");
	    // Append a " AND " if there are still where elements
	    if (it.hasNext()) {
		whereString.append(" AND ");
	    }
	}
	return whereString.toString();
    }

    /**
     * Returns the JoinCondition for a particular column.
     * @param pColumnName
     * @exception atg.md.MDException
     * @return JoinCondition of a particular column. If it does not exist, then 
     * null is returned.
     */
    JoinCondition getJoinCondition(String pColumnName) throws MDException {
	// Any property recorded in the column-name set must exist in the model. An unknown name throws
	// here, while a known column without a join returns null.
	Column column = getModel().getColumn(pColumnName);
	// If the column was not found, then this is an error
	if (column == null) {
	    throw new MDException(
				  DatasetDomainResources.format("invalidProperty", pColumnName));
	}
	return column.getJoinCondition();
    }

    /**
     * Returns the JoinConditions for a set of columns.
     * @param pColumnNames Set of column names
     * @exception atg.md.MDException
     * @return Set of JoinConditions for a set of columns. If join conditions did
     * not exist for any of the columns, then the set is empty and not
     * null.
     */
    Set getJoinConditions(Set pColumnNames) throws MDException {
	Set joinConditions = new HashSet();
	Iterator it = pColumnNames.iterator();
	// Iterate through the column names
	while (it.hasNext()) {
	    String columnName = (String)it.next();
	    // Determine if a join condition exists for the column
	    JoinCondition jc = getJoinCondition(columnName);
	    // The HashSet keeps a join condition shared by several columns only once, relying on
	    // JoinCondition's equals and hashCode. Columns without a join are skipped.
	    if (jc != null) {
		joinConditions.add(jc);
	    }
	}
	return joinConditions;
    }

    /**
     * Returns the where clause string for the join conditions of the set of columns
     * @param pParams
     * @param pColumnNames Set
     * @exception atg.md.MDException
     * @return where clause string for the join conditions of the set of columns
     */
    String getSQLJoinWhereString(List pParams, Set pColumnNames) throws MDException {
	StringBuffer whereString = new StringBuffer();
	// Get all the join conditions
	Set joinConditions = getJoinConditions(pColumnNames);
	// Iterate through the join conditions
	Iterator it = joinConditions.iterator();
	while (it.hasNext()) {
	    // Join SQL is inlined as returned, and pParams is not touched. Because nothing is bound,
	    // the unspecified HashSet iteration order cannot misalign parameters.
	    JoinCondition joinCondition = (JoinCondition)it.next();
	    // Get the JoinConditions as SQL
	    String sql = joinCondition.getSQLString();
	    // Append to the string buffer
	    whereString.append("("+sql+")");
	    if (it.hasNext()) {
		whereString.append(" AND ");
	    }
	}
	return whereString.toString();
    }

    /**
     * Returns the where clause string for dataset classification column.
     * @param pParams
     * @param pColumnNames Set
     * @exception atg.md.MDException
     * @return SQL string representing dataset classification column.
     */
    String getSQLDatasetWhereString(List pParams, Set pColumnNames) throws MDException {
	StringBuffer whereString = new StringBuffer();
	// The model must supply base column and base table objects. Only a null column name skips the
	// dataset filter.
	String baseColumn = getModel().getBaseColumn().getColumnName();
	String baseTable = getModel().getBaseTable().getTableName();
	// If the model has a base column name, restrict the rows to
	// those of the model's name
	if (baseColumn != null) {
	    // Rows are restricted to those whose base column equals the model's name. That name is
	    // bound as the last where parameter, after the keep, dimension and join pieces.
	    whereString.append(baseTable+"."+baseColumn+"=?");
	    pParams.add(getModel().getName());
	}
	return whereString.toString();
    }

    /**
     * Returns the where clause string for the SQL select statement.
     * @param pParams
     * @param pColumnNames Set
     * @exception atg.md.MDException
     * @return SQL where string of SQL expressions representing dataset selected columns.
     */
    String getSQLWhereString(List pParams, Set pColumnNames) throws MDException {
	StringBuffer whereString = new StringBuffer();
	String keepWhereString = null;
	String dimensionWhereString = null;
	String joinWhereString = null;
	String datasetWhereString = null;
	// Get the keep where clauses
	keepWhereString = getSQLKeepWhereString(pParams, pColumnNames);
	// Get the where clauses associated with dimensions not being null
	dimensionWhereString = getSQLDimensionWhereString(pParams, pColumnNames);
	// Get the join where clauses
	joinWhereString = getSQLJoinWhereString(pParams, pColumnNames);
	// Get the dataset where clause
	datasetWhereString = getSQLDatasetWhereString(pParams, pColumnNames);
	// Append the keep where string if it exists
	if ((keepWhereString != null) && keepWhereString.length() > 0) {
	    // The pieces are appended in the same order their parameters were collected: keep,
	    // dimension, join, then dataset. Each piece is parenthesized and the pieces are joined
	    // with AND.
	    whereString.append("("+keepWhereString+")");
	}
	// Append the dimension where elements if any exist
	if ((dimensionWhereString != null) && dimensionWhereString.length() > 0) {
	    // This check avoids a leading " AND " when the keep clause is empty.
	    if (whereString.length() > 0) {
		whereString.append(" AND ("+dimensionWhereString+")");
	    } else {
		whereString.append("("+dimensionWhereString+")");
	    }
	}
	// Append the join where elements
	if ((joinWhereString != null) && joinWhereString.length() > 0) {
	    if (whereString.length() > 0) {
		whereString.append(" AND ("+joinWhereString+")");
	    } else {
		whereString.append("("+joinWhereString+")");
	    }
	}
	// Append the dataset where elements
	if ((datasetWhereString != null) && datasetWhereString.length() > 0) {
	    if (whereString.length() > 0) {
		whereString.append(" AND ("+datasetWhereString+")");
	    } else {
		whereString.append("("+datasetWhereString+")");
	    }
	}
	return whereString.toString();
    }

    /**
     * Returns true if the SQL statement needs a group by component,
     * which is the case when any variable expression is an aggregate.
     * @return Returns true if the SQL statement contains explicit group by
     * component.
     */
    boolean isNeedsGroupBy() {
	Iterator it = getVariableExpressions().iterator();
	while (it.hasNext()) {
	    AliasExpression aliasExpression = (AliasExpression)it.next();
	    Expression expression = aliasExpression.getExpression();
	    // Only top-level aggregates count. An aggregate nested inside a function or relation does
	    // not trigger GROUP BY.
	    if (expression instanceof AggregateExpression) {
		return true;
	    }
	}
	return false;
    }

    /**
     * Returns the GroupBy column names of the SQL selected statement.
     * @return SQL string for the group by columns of the SQL statement.
     */
    String getSQLGroupByString(List pParams, Set pColumnNames) throws MDException {
	StringBuffer groupByString = new StringBuffer();
	// If there are aggregates, then a group by is required
	if (isNeedsGroupBy()) {
	    // Get the group by columns, whose names correspond to the dimensions
	    Iterator it = getDimensionExpressions().iterator();
	    while (it.hasNext()) {
		AliasExpression aliasExpression = (AliasExpression)it.next();
		String groupByTerm = null;
		// Determine if the column is aliased or not
		if (isGroupByColumnAlias()) {
		    // When aliasing is on, the group-by term is the select alias and adds no parameters.
		    String alias = aliasExpression.getAlias();
		    groupByTerm = alias;
		} else {
		    // Translate the grouby term to SQL
		    Expression expression = aliasExpression.getExpression();
		    // When aliasing is off, the full dimension expression is repeated, so its constants
		    // are bound again. It also records its properties again, which changes nothing because
		    // the same dimension expressions were already translated in the select step.
		    groupByTerm = createSQLExpression(expression,pParams, pColumnNames);
		}
		// Append the column name
		groupByString.append(groupByTerm);
		// Append a "," if there are still group by elements
		if (it.hasNext()) {
		    groupByString.append(",");
		}
	    }
	}
	// With no aggregate, or with aggregates but no dimensions, this is empty and getSQLString
	// omits GROUP BY.
	return groupByString.toString();
    }

    /**
     * Returns the table names associated with the column name and the joins on the column.
     * @param pColumnName
     * @exception atg.md.MDException
     * @return Set of table names associated with the column name and the joins on the column.
     */
    Set getTableNames(String pColumnName) throws MDException {
	// The column must be defined in the model. Otherwise, raise an MDException.
	Column column = getModel().getColumn(pColumnName);
	// If the column was not found, then this is an error
	if (column == null) {
	    // The column's own table and every table named by its join condition go into the set, so
	    // the FROM clause covers both sides of each join.
	    throw new MDException(
				  DatasetDomainResources.format("invalidProperty", pColumnName));
	}
	Set tableNames = new HashSet();
	// Add to set the base table of the column
	tableNames.add(column.getTableName());
	// Determine if the column has a join condition
	JoinCondition jc = column.getJoinCondition();
	if (jc != null) {
	    // Add all the tables involved in the join
	    tableNames.addAll(jc.getTableNames());
	}
	return tableNames;
    }

    /**
     * Returns the table names associated with the set of column names and the associated
     * joins on the column.
     * @param pColumnNames
     * @exception atg.md.MDException
     * @return Set of table names associated with the set of column names and the associated
     * joins on the column.
     */
    Set getTableNames(Set pColumnNames) throws MDException {
	// Taking the union means a table referenced by several columns or joins appears once in FROM.
	Set aliases = new HashSet();
	Iterator it = pColumnNames.iterator();
	// Iterate through the set of column names
	while (it.hasNext()) {
	    String columnName = (String)it.next();
	    // Add the set of tables that correspond to the column
	    aliases.addAll(getTableNames(columnName));
	}
	return aliases;
    }
	
    /**
     * Returns the from clause of the SQL select statement
     * @param pParams
     * @param pColumnNames Set
     * @exception atg.md.MDException
     * @return SQL from string for the tables of the SQL statement
     */
    String getSQLFromString(List pParams, Set pColumnNames) throws MDException {
	StringBuffer fromString = new StringBuffer();
	// Get all the table aliases
	Set tableAliases = getTableNames(pColumnNames);
	// Iterate through the set of table aliases
	Iterator it = tableAliases.iterator();
	while (it.hasNext()) {
	    // Append the table name and alias
	    String alias = (String)it.next();
	    // Each set entry is used both as the key into the model's tables and as the alias written
	    // after the real table name, for example "FACT_TBL f". The tables are joined by commas,
	    // with the join predicates supplied in WHERE. HashSet order makes the table order vary,
	    // but FROM binds no parameters.
	    String table = getModel().getTable(alias).getTableName();
	    fromString.append(table + " "+ alias);
	    if (it.hasNext()) {
		fromString.append(",");
	    }
	}
	return fromString.toString();
    }
	
    /**
     * String representation 
     */
    @Override
    public String toString() {
	StringBuffer buff = new StringBuffer();
	List params = new ArrayList();
	// A fresh parameter list is used, so this call does not affect callers. The SQL is rebuilt
	// each time and rendered as "SQL : [p1,p2] ".
	try {
	    buff.append(getSQLString(params));
	    buff.append(" : [");
	    Iterator it = params.iterator();
	    while (it.hasNext()) {
		buff.append(it.next());
		if (it.hasNext()) {
		    buff.append(",");
		}
	    }
	    buff.append("] ");
	    return buff.toString();
	} catch (MDException mde) {
	    // A translation error yields null instead of text.
	    return null;
	}
    }

    /**
     * An expression that has associated with it an alias.
     */
    class AliasExpression {
	public final static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/service/md/SQLSelect.java#2 $$Change: 651448 $";
	/**
	 * The column alias name.
	 */
	String mAlias;

	/**
	 * Sets the alias.
	 */
	void setAlias(String pAlias) {
	    // The alias is written into the SQL exactly as given, after the select expression, and
	    // when aliasing is on it is also the GROUP BY term.
	    mAlias = pAlias;
	}

	/**
	 * Gets the alias.
	 */
	String getAlias() {
	    return mAlias;
	}

	/**
	 * The column expression.
	 */
	Expression mExpression;

	/**
	 * Sets the expression.
	 */
	void setExpression(Expression pExpression) {
	    mExpression = pExpression;
	}

	/**
	 * Gets the expression.
	 */
	Expression getExpression() {
	    return mExpression;
	}

	/**
	 * Constructor.
	 */
	AliasExpression(String pAlias, Expression pExpression) {
	    // Set the expression
	    setExpression(pExpression);
	    // Set the column alias
	    setAlias(pAlias);
	}
    }
}
