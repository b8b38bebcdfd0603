package atg.reporting.service.md;

import atg.md.CellMetaData;
import atg.md.Cube;
import atg.md.CubeMetaData;
import atg.md.Dimension;
import atg.md.DimensionMetaData;
import atg.md.Expression;
import atg.md.ExpressionBuilder;
import atg.md.Level;
import atg.md.MDException;
import atg.md.Member;
import atg.md.MemberIndex;
import atg.md.MemberQuery;
import atg.md.Projection;
import atg.md.Space;
import atg.md.SpaceMetaData;
import atg.md.VariableDefinition;
import atg.md.VariableMetaData;
import atg.naming.NameResolver;
import atg.nucleus.logging.ApplicationLogging;
import atg.reporting.dataset.Dataset;
import atg.reporting.dataset.DatasetMapping;
import atg.reporting.service.sql.AdapterMap;
import atg.reporting.service.sql.FunctionAdapter;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * A dataset space is a logical space containing a fact and its dimension attributes.
 */
public class DatasetSpace
  implements Space
{
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/service/md/DatasetSpace.java#2 $$Change: 651448 $";

  //----------------------------------------------------------------------------
  // PROPERTIES
  //----------------------------------------------------------------------------

  //-------------------------------------
  // property: Name
  //-------------------------------------
  String mName;

  /**
   * Sets the Name property.
   */
  void setName(String pName) {
    mName = pName;
  }

  /**
   * Returns the Name property.
   *
   * @return the name of the space.
   *
   * @beaninfo
   *   description: The name of the space.
   */
  public String getName() {
    return mName;
  }

  //-------------------------------------
  // property: DateFormat
  //-------------------------------------
  String mDateFormat = "yyyy-MM-dd HH:mm:ss";

  /**
   * Sets the DateFormat property.
   */
  void setDateFormat(String pDateFormat) {
    mDateFormat = pDateFormat;
  }

  /**
   * Returns the DateFormat property.
   *
   * @return the date format.
   *
   * @beaninfo
   *   description: The date format.
   */
  String getDateFormat() {
    return mDateFormat;
  }

  //-------------------------------------
  // property: ExpressionBuilder
  //-------------------------------------
  ExpressionBuilder mExpressionBuilder;

  /**
   * Sets the ExpressionBuilder property.
   */
  void setExpressionBuilder(ExpressionBuilder pExpressionBuilder) {
    mExpressionBuilder = pExpressionBuilder;
  }

  /**
   * Returns the ExpressionBuilder property.
   *
   * @return the expression builder.
   *
   * @beaninfo
   *   description: The expression builder.
   */
  ExpressionBuilder getExpressionBuilder() {
    return mExpressionBuilder;
  }

  //-------------------------------------
  // property: Model
  //-------------------------------------
  Model mModel;

  /**
   * Sets the Model property.
   */
  public void setModel(Model pModel) {
    mModel = pModel;
  }

  /**
   * Returns the Model property.
   *
   * @return the model associated with this space.
   *
   * @beaninfo
   *   description: The model associated with this space.
   */
  public Model getModel() {
    return mModel;
  }

  //-------------------------------------
  // property: SpaceMetaData
  //-------------------------------------
  SpaceMetaData mSpaceMetaData;

  /**
   * Sets the MetaData property.
   */
  void setSpaceMetaData(SpaceMetaData pSpaceMetaData) {
    mSpaceMetaData = pSpaceMetaData;
  }

  /**
   * Returns the MetaData property.
   *
   * @return the meta data for this space.
   *
   * @beaninfo
   *   description: The meta data for this space.
   */
  public SpaceMetaData getSpaceMetaData() {
    return mSpaceMetaData;
  }

  //-------------------------------------
  // property: Connection
  //-------------------------------------
  Connection mConnection;

  /**
   * Sets the Connection property.
   */
  public void setConnection(Connection pConnection) {
    mConnection = pConnection;
  }

  /**
   * Returns the Connection property.
   *
   * @return the connection used by this space.
   *
   * @beaninfo
   *   description: The connection used by this space.
   */
  public Connection getConnection() {
    return mConnection;
  }

  //-------------------------------------
  // property: Logger
  //-------------------------------------
  ApplicationLogging mLogger;

  /**
   * Sets the Logger property.
   */
  void setLogger(ApplicationLogging pLogger) {
    mLogger = pLogger;
  }

  /**
   * Returns the Logger property.
   *
   * @return the logger used by this space.
   *
   * @beaninfo
   *   description: The logger used by this space.
   */
  ApplicationLogging getLogger() {
    return mLogger;
  }

  //-------------------------------------
  // property: CommitOnProject
  //-------------------------------------
  boolean mCommitOnProject = false;

  /**
   * Sets the  CommitOnProject property.
   */
  void setCommitOnProject(boolean pCommitOnProject) {
    mCommitOnProject = pCommitOnProject;
  }

  /**
   * Returns the CommitOnProject property.
   *
   * @return the commit on project.
   *
   * @beaninfo
   *   description: The committ on project.
   */
  boolean isCommitOnProject() {
    return mCommitOnProject;
  }

  //-------------------------------------
  // property: ConnectionMethod
  //-------------------------------------
  // 0 connects through the DriverManager, 1 looks up a JNDI DataSource
  int mConnectionMethod = DatasetSpaceConstants.CONNECT_DRIVERMGR;

  /**
   * Sets the ConnectionMethod property.
   */
  void setConnectionMethod(int pConnectionMethod) {
    mConnectionMethod = pConnectionMethod;
  }

  /**
   * Returns the ConnectionMethod property.
   *
   * @return the connection method.
   *
   * @beaninfo
   *   description: The connection method.
   */
  int getConnectionMethod() {
    return mConnectionMethod;
  }

  //-------------------------------------
  // property: DataSource
  //-------------------------------------
  String mDataSource = null;

  /**
   * Sets the DataSource property.
   */
  void setDataSource(String pDataSource) {
    mDataSource = pDataSource;
  }

  /**
   * Returns the DataSource property.
   *
   * @return the data source.
   *
   * @beaninfo
   *   description: The data source.
   */
  String getDataSource() {
    return mDataSource;
  }

  //-------------------------------------
  // property: DataSourceInfo
  //-------------------------------------
  Properties mDataSourceInfo = null;

  /**
   * Sets the DataSourceInfo property.
   */
  void setDataSourceInfo(Properties pDataSourceInfo) {
    mDataSourceInfo = pDataSourceInfo;
  }

  /**
   * Returns the DataSourceInfo property.
   *
   * @return the data source info.
   *
   * @beaninfo
   *   description: The contains info used to create the JDBC connection.
   */
  Properties getDataSourceInfo() {
    return mDataSourceInfo;
  }

  //-------------------------------------
  // property: AdapterMap
  //-------------------------------------
  AdapterMap mAdapterMap;
  /**
   * Sets the AdapterMap property.
   */
  void setAdapterMap(AdapterMap pAdapterMap) {
    mAdapterMap = pAdapterMap;
  }

  /**
   * Returns the AdapterMap property.
   *
   * @return the adapter map.
   *
   * @beaninfo
   *   description: The adapter map.
   */
  AdapterMap getAdapterMap() {
    return mAdapterMap;
  }

  //-------------------------------------
  // property: DatabaseName
  //-------------------------------------
  String mDatabaseName;

  /**
   * Returns the DatabaseName property.
   *
   * @return the database name.
   *
   * @beaninfo
   *   description: The database name.
   */
  String getDatabaseName() {
    // Resolved lazily and cached. A SQLException leaves the field null, so the lookup is tried
    // again on the next call rather than being remembered as a failure.
    if (mDatabaseName==null) {
      try {
        String databaseName = getConnection().getMetaData().getDatabaseProductName();
        if (databaseName!=null) {
          // Only the part before the first '/' is kept. For example, a product name "Abc/Xyz 9"
          // becomes "Abc", so adapter lookups and alias matching see just the leading name.
          int i = databaseName.indexOf('/');
          if (i>=0) {
            databaseName = databaseName.substring(0, i);
          }
        }
        mDatabaseName = databaseName;
      } catch(SQLException sqle) {
        // the database name stays unresolved
        if (isLoggingError()) {
          logError("Unable to determine the database name", sqle);
        }
      }
    }

    return mDatabaseName;
  }

  /**
   * Returns the appropriate function adapter.
   */
  FunctionAdapter getFunctionAdapter() {
    if (getAdapterMap()!=null && getDatabaseName()!=null) {
      // The adapter is chosen by the trimmed database name. Without an adapter map or a database
      // name, the select statement is built with a null adapter.
      return getAdapterMap().getFunctionAdapter(getDatabaseName());
    }
    return null;
  }

  //-------------------------------------
  // property: SupportedGroupByColumnAlias
  //-------------------------------------
  String [] mSupportedGroupByColumnAlias;

  /**
   * Sets the SupportedGroupByColumnAlias property.
   */
  void setSupportedGroupByColumnAlias(String [] pSupportedGroupByColumnAlias) {
    mSupportedGroupByColumnAlias = pSupportedGroupByColumnAlias;

  }

  /**
   * Returns the SupportedGroupByColumndAlias property.
   *
   * @return the supported group by column alias' string array.
   *
   * @beaninfo
   *   description: The supported group by column alias' string array.
   */
  String [] getSupportedGroupByColumnAlias() {
    return mSupportedGroupByColumnAlias;

  }

  //-------------------------------------
  // property: NameResolver
  //-------------------------------------
  NameResolver mNameResolver;

  /**
   * Sets the NameResolver property.
   */
  void setNameResolver(NameResolver pNameResolver) {
    mNameResolver = pNameResolver;
  }

  /**
   * Returns the NameResolver property.
   *
   * @return the name resolver property.
   *
   * @beaninfo
   *   description: The name resolver property.
   */
  NameResolver getNameResolver() {
    return mNameResolver;
  }

  //----------------------------------------------------------------------------
  // HELPER METHODS
  //----------------------------------------------------------------------------

  /**
   * Determine if the JDBC driver support the group by column alias feature
   */
  boolean isGroupByColumnAlias() {
    // This is a case-insensitive substring test, not an equality test. A configured entry "abc"
    // matches a database name "XAbcY", and the first matching entry ends the scan. With no
    // configured list, the answer is always false.
    boolean isGroupByColumnAlias = false;
    if (getSupportedGroupByColumnAlias()!=null && getDatabaseName()!=null) {
      String [] names = getSupportedGroupByColumnAlias();
      for (int i=0; i<names.length;i++) {
        String name = names[i].toLowerCase();
        String dbName = getDatabaseName().toLowerCase();
        if (dbName.indexOf(name) != -1) {
          isGroupByColumnAlias = true;
          break;
        }
      }
    }
    return isGroupByColumnAlias;
  }

  /**
   * Creates an ExpressionBuilder based upon a Dataset and connection properties.
   *
   * @param pDataset    a Dataset as described by the DatasetService.
   * @param pInfo       a Properties map.
   *
   * @return an ExpressionBuilder.
   *
   * @exception MDException thrown if an exception occurs.
   */
  ExpressionBuilder createExpressionBuilder(Dataset pDataset, Properties pInfo)
    throws MDException {
    ExpressionBuilder expressionBuilder = null;
    DatasetMapping [] dsm = pDataset.getMappings();
    Map propertyMap = new HashMap();
    // Maps each mapping ID to its type class. If two mappings share an ID, the later one wins
    // because HashMap.put replaces the earlier entry.
    for (int i=0, len=dsm.length; i<len; i++) {
      propertyMap.put(dsm[i].getID(), dsm[i].getTypeClass());
    }
    expressionBuilder = new ExpressionBuilderImpl(propertyMap);
    return expressionBuilder;
  }

  /**
   * Creates Cube of dimension attributes based upon a Dataset and connection properties.
   *
   * @param pDataset    a Dataset as described by the DatasetService.
   * @param pInfo       a Properties map.
   *
   * @return an Cube representing the meta data for each column of the Dataset.
   *
   * @exception MDException thrown if an exception occurs.
   */
  Cube createSpaceMetaDataDimensions(Dataset pDataset, Properties pInfo)
    throws MDException {
    // One cell is added per mapping, keyed by the mapping ID. getDimensionAttribute later finds a
    // dimension by that ID and reads its type class, component name and descriptor name by
    // attribute name. The positions in the array below must therefore stay in step with
    // DIMENSIONCUBECELLMETADATA. Null mappings give an empty cube.
    Cube dimCube = new CubeImpl(DatasetSpaceConstants.DIMENSIONCUBEMETADATA_NAME,
                                DatasetSpaceConstants.DIMENSIONCUBEMETADATA);
    DatasetMapping [] mappings = pDataset.getMappings();
    if (mappings!=null){
      Object[] meta=null,var=null;
      for(int i=0, len=mappings.length; i<len; i++) {
        DatasetMapping mapping = mappings[i];
        meta = new Object[]{mapping.getID(),
                            mapping.getTypeClass(),
                            mapping.getTableName(),
                            mapping.getColumnName(),
                            mapping.getDisplayName(),
                            mapping.getComponentName(),
                            mapping.getItemDescriptorName()};
        var = new Object[]{mapping.getID()};
        ((CubeImpl)dimCube).addCell(var, new CellImpl(DatasetSpaceConstants.DIMENSIONCUBECELLMETADATA, meta));
      }
    }
    return dimCube;
  }

  /**
   * Creates Cube of variable attributes based upon a Dataset and connection properties.
   *
   * @param pDataset    a Dataset as described by the DatasetService.
   * @param pInfo       a Properties map.
   *
   * @return an Cube representing the meta data for each column of the Dataset.
   *
   * @exception MDException thrown if an exception occurs.
   */
  Cube createSpaceMetaDataVariables(Dataset pDataset, Properties pInfo)
    throws MDException {
    // Like the dimension cube, but each cell holds only five fields: there is no component or
    // descriptor name, because variables are never turned into repository items.
    Cube varCube = new CubeImpl(DatasetSpaceConstants.VARIABLECUBEMETADATA_NAME,
                                DatasetSpaceConstants.VARIABLECUBEMETADATA);
    DatasetMapping [] mappings = pDataset.getMappings();
    if (mappings!=null){
      Object[] meta=null,var=null;
      for(int i=0, len=mappings.length; i<len; i++) {
        DatasetMapping mapping = mappings[i];
        meta = new Object[]{mapping.getID(),
                            mapping.getTypeClass(),
                            mapping.getTableName(),
                            mapping.getColumnName(),
                            mapping.getDisplayName()};
        var = new Object[]{mapping.getID()};
        ((CubeImpl)varCube).addCell(var, new CellImpl(DatasetSpaceConstants.VARIABLECUBECELLMETADATA, meta));
      }
    }
    return varCube;
  }

  /**
   * Creates a Map of attributes based upon a Dataset and connection properties.
   * The space's own settings take precedence over entries of the property info argument.
   *
   * @param pDataset    a Dataset as described by the DatasetService.
   * @param pInfo       a Properties map.
   *
   * @return a Map backed by the Properties, when provided, and Dataset.
   *
   * @exception MDException thrown if an exception occurs.
   */
  Map createSpaceMetaDataAttributes(Dataset pDataset, Properties pInfo)
    throws MDException {
    // pInfo is copied first, so the space's own settings put afterwards overwrite any entry under
    // the same key. Values may be null, for example when no data source or name resolver is set;
    // HashMap accepts null values.
    Map attrs = new HashMap();
    if (pInfo!=null) {
      attrs.putAll(pInfo);
    }
    attrs.put("atg.reporting.service.md.dataset", pDataset);
    attrs.put("atg.reporting.service.md.connectionmethod", new Integer(getConnectionMethod()));
    attrs.put("atg.reporting.service.md.commitonproject", isCommitOnProject() ? Boolean.TRUE : Boolean.FALSE);
    attrs.put("atg.reporting.service.md.datasourcename", getDataSource());
    attrs.put("atg.reporting.service.md.expressionbuilder", getExpressionBuilder());
    attrs.put("atg.reporting.service.md.dateformat", getDateFormat());
    attrs.put("atg.reporting.service.md.nameresolver", getNameResolver());
    return attrs;
  }

  /**
   * Creates a SpaceMetaData definition.
   *
   * @param pDataset    a Dataset as described by the DatasetService.
   * @param pInfo       a Properties map.
   *
   * @return a SpaceMetaData definition.
   *
   * @exception MDException thrown if an exception occurs.
   */
  SpaceMetaData createSpaceMetaData(Dataset pDataset, Properties pInfo)
    throws MDException {
    return new SpaceMetaDataImpl(createSpaceMetaDataDimensions(pDataset, pInfo),
                                      createSpaceMetaDataVariables(pDataset, pInfo),
                                      createSpaceMetaDataAttributes(pDataset, pInfo));
  }

  //----------------------------------------------------------------------------
  // CONSTRUCTOR
  //----------------------------------------------------------------------------

  /**
   * Constructs a DatasetSpace from the specified Dataset.
   *
   * @param pDataset    a Dataset as described by the DatasetService.
   * @param pInfo       a Properties map.
   * @param pLogger     a ApplicationLogging.
   *
   * @exception MDException thrown if an exception occurs.
   */
  DatasetSpace(Dataset pDataset, Properties pInfo, ApplicationLogging pLogger)
    throws MDException {
    // The logger is set first because open() at the end of the constructor calls isLoggingDebug(),
    // which dereferences it.
    setLogger(pLogger);
    setModel(new DatasetModel(pDataset));
    setDataSource(pDataset.getDataSource());
    setName(pDataset.getID());
    // The expression builder must exist before createSpaceMetaData, because the attribute map
    // stores it.
    setExpressionBuilder(createExpressionBuilder(pDataset, pInfo));

    // pInfo must be non-null here. Each option is read only when present, so an absent key keeps
    // the field default. A value of the wrong type fails with a ClassCastException.
    if (pInfo.get("atg.reporting.service.md.commitonproject")!=null) {
      setCommitOnProject(((Boolean)pInfo.get("atg.reporting.service.md.commitonproject")).booleanValue());
    }

    if (pInfo.get("atg.reporting.service.md.connectionmethod")!=null) {
      setConnectionMethod(((Integer)pInfo.get("atg.reporting.service.md.connectionmethod")).intValue());
    }

    if (pInfo.get("atg.reporting.service.md.datasourceinfo")!=null) {
      setDataSourceInfo((Properties)pInfo.get("atg.reporting.service.md.datasourceinfo"));
    }

    if (pInfo.get("atg.reporting.service.md.adaptermap")!=null) {
      setAdapterMap((AdapterMap)pInfo.get("atg.reporting.service.md.adaptermap"));
    }

    if (pInfo.get("atg.reporting.service.md.supportedgroupbycolumnalias")!=null) {
      setSupportedGroupByColumnAlias((String [])pInfo.get("atg.reporting.service.md.supportedgroupbycolumnalias"));
    }

    if (pInfo.get("atg.reporting.service.md.dateformat")!=null) {
      setDateFormat((String)pInfo.get("atg.reporting.service.md.dateformat"));
    }

    if (pInfo.get("atg.reporting.service.md.nameresolver")!=null) {
      setNameResolver((NameResolver)pInfo.get("atg.reporting.service.md.nameresolver"));
    }

    // The metadata is built after all options are applied, so its attribute map reflects the final
    // settings rather than the defaults.
    setSpaceMetaData(createSpaceMetaData(pDataset, pInfo));
    // The connection is opened last because it needs the data source, connection method and data
    // source info set above. An open failure makes construction itself throw.
    open();
  }

  //----------------------------------------------------------------------------
  // PUBLIC UTILITY METHODS
  //----------------------------------------------------------------------------

  /**
   * Finalizes a DatasetSpace.
   * <p>
   * @exception MDException thrown if an exception occurs.
   */
  protected void finalize()
    throws MDException {
    close();
  }

  /**
   * Open the connection suitable for this space.
   *
   * @exception MDException thrown if an exception occurs.
   */
  void open()
    throws MDException {
    // The data source string is read as a JDBC URL for method 0 and as a JNDI name for method 1.
    String url = getDataSource();
    Properties info = getDataSourceInfo();
    int conMethod = getConnectionMethod();
    if (isLoggingDebug()) {
      logDebug("Open: method="+conMethod+" URL="+url);
    }
    // A missing data source is rejected before any connection attempt, whatever the method.
    if (url==null) {
      throw new MDException(DatasetDomainResources.format("missingDataSource"));
    }
    try {
      switch (conMethod) {
        case DatasetSpaceConstants.CONNECT_DRIVERMGR :
          // JDBC URL through the DriverManager
          setConnection(DriverManager.getConnection(url, info));
          break;
        case DatasetSpaceConstants.CONNECT_DATASOURCE :
          // JNDI name of a DataSource
          InitialContext ctx = new InitialContext();
          DataSource ds = (DataSource) ctx.lookup(url);
          setConnection(ds.getConnection());
          break;
        default :
          // Any method other than 0 or 1 is an error, and the message carries the rejected value.
          throw new MDException(DatasetDomainResources.format("invalidConnectionMethod", new Integer(conMethod)));
      }
    }
    catch (NamingException ne) {
      // Naming and SQL failures are both wrapped, so callers only ever see MDException.
      throw new MDException(ne);

    }
    catch (SQLException sqle) {
      throw new MDException(sqle);
    }
  }

  /**
   * Closes the connection if it is open.
   *
   * @exception MDException thrown if an exception occurs.
   */
  public void close()
    throws MDException {
    Connection con = getConnection();
    if (con!=null) {
      try {
        if (isLoggingDebug()) {
          logDebug("Close:");
        }
        // If close fails, the exception is thrown before the field is cleared below, and the
        // connection reference is kept.
        con.close();
      } catch(SQLException sqle) {
        throw new MDException(sqle);
      }
    }
    // Clearing the field makes a repeated close do nothing. It also makes executeSelectStatement
    // report that the space is not open.
    setConnection(null);
  }

  //----------------------------------------------------------------------------
  // PROTECTED SPACE UTILITY METHODS
  //----------------------------------------------------------------------------

  /**
   * Creates a Projection defined over the query space.
   *
   * @param pName      a String representing the name of the projection to create.
   *
   * @return   a Projection defined for this query space.
   *
   * @exception MDException thrown if an exception occurs.
   */
  public Projection createProjection(String pName)
    throws MDException {
    // Every projection shares this space's expression builder, which knows the mapping type
    // classes.
    return new ProjectionImpl(pName, getExpressionBuilder());
  }

  /**
   * Create a SQL statement using the MemberQuery object.
   *
   * @param pDimensionName a String of the dimension name.
   * @param pMemberQuery a MemberQuery of the dimension.
   * @param pSelectStatement a SQLSelect containing the select statement.
   *
   * @exception MDException thrown if an exception occurs.
   */
  void createSQLStatement(String pDimensionName, MemberQuery pMemberQuery, SQLSelect pSelectStatement)
    throws MDException {
    // Member queries accept constant, property and function expressions only. Aggregates are
    // allowed for variables alone.
    Expression mqe = pMemberQuery.getMemberQueryExpression();
    if (!(   mqe instanceof ConstantExpression
          || mqe instanceof PropertyExpression
          || mqe instanceof FunctionExpression
         )) {
      throw new MDException(DatasetDomainResources.format("unknownExpression", mqe));
    }
    // The dimension is registered under "dim" plus its name. A member query's keep expression
    // becomes a WHERE condition on the whole statement.
    pSelectStatement.addDimensionExpression("dim"+pDimensionName, mqe);
    Expression keep = pMemberQuery.getKeepExpression();
    if (keep!=null) pSelectStatement.addWhereExpression(keep);
  }

  /**
   * Create a SQL statement using the VariableDefinition object.
   *
   * @param pVariableName a String of the variable name.
   * @param pVariableDefinition a VariableDefinition of the variable.
   * @param pSelectStatement a SQLSelect containing the select statement.
   *
   * @exception MDException thrown if an exception occurs.
   */
  void createSQLStatement(String pVariableName, VariableDefinition pVariableDefinition, SQLSelect pSelectStatement)
    throws MDException {
    // Variables additionally accept aggregate expressions. Any other expression type is rejected
    // before SQL is built.
    Expression vde = pVariableDefinition.getVariableDefinitionExpression();
    if (!(   vde instanceof ConstantExpression
          || vde instanceof PropertyExpression
          || vde instanceof AggregateExpression
          || vde instanceof FunctionExpression
         )) {
      throw new MDException(DatasetDomainResources.format("unknownExpression", vde));
    }
    // The variable is registered under "var" plus its name.
    pSelectStatement.addVariableExpression("var"+pVariableName, vde);
  }

  /**
   * Creates a SELECT statement suitable for this space based upon a query.
   * This method traverses the Query Expressions and populates a SQLSelect.
   * The set of supported Expressions include : ConstantExpression, PropertyExpression, FunctionExpression, and AggregateExpression.
   * The SQLSelect is populated with the appropiate SQL fragment.
   *
   * @param pProjection the Projection to query.
   *
   * @return an SQLSelect containing the SQL fragments.
   */
  SQLSelect createSelectStatement(Projection pProjection)
    throws MDException {
    // The alias flag depends on the database name, so the connection must already be open.
    SQLSelect selectStmt = new SQLSelect(getModel(), getFunctionAdapter(), isGroupByColumnAlias(), getDateFormat());
    if (isLoggingDebug()) {
      logDebug("CreateSelectStatement: Projection="+pProjection.getName());
    }

    // Only the first hierarchy query's first member query of each dimension is used. Dimensions
    // are added before variables, which is the column order createCube reads back.
    String [] dimNames = pProjection.getDimensionNames();
    for (int d=0, dlen=dimNames.length; d<dlen; d++) {
      createSQLStatement(dimNames[d], pProjection.getDimensionQuery(d).getHierarchyQuery(0).getMemberQuery(0), selectStmt);
    }

    String [] varNames = pProjection.getVariableNames();
    for (int v=0, vlen=varNames.length; v<vlen; v++) {
      createSQLStatement(varNames[v], pProjection.getVariableDefinition(v), selectStmt);
    }

    // The projection's keep expression is added after any member-query keep expressions.
    Expression keep = pProjection.getKeepExpression();
    if (keep!=null) selectStmt.addWhereExpression(keep);

    return selectStmt;
  }

  /**
   * Creates a variable's MetaData.
   *
   * @param pProjection the Projection describing the variable's meta data.
   *
   * @return an array of VariableMetaData.
   *
   * @exception MDException thrown if an exception occurs.
   */
  VariableMetaData[] createVariableMetaData(Projection pProjection)
    throws MDException {
    // One entry per variable, in projection order. Each type comes from its definition expression.
    String[] variableNames = pProjection.getVariableNames();
    int numVariables = variableNames.length;
    VariableMetaData[] variableMetaData = new VariableMetaData[numVariables];
    for (int i=0; i<numVariables; i++) {
      variableMetaData[i] = new VariableMetaDataImpl(variableNames[i],
                                                     pProjection.getVariableDefinition(variableNames[i])
                                                       .getVariableDefinitionExpression()
                                                       .getType());
    }
    return variableMetaData;
  }

  /**
   * Creates a cell's MetaData.
   *
   * @param pProjection the Projection describing the cell's meta data.
   *
   * @return a CellMetaData.
   *
   * @exception MDException thrown if an exception occurs.
   */
  CellMetaData createCellMetaData(Projection pProjection)
    throws MDException {
    return new CellMetaDataImpl(createVariableMetaData(pProjection));
  }

  /**
   * Creates a dimension's MetaData.
   *
   * @param pProjection the Projection describing the dimension's meta data.
   *
   * @return an array of DimensionMetaData.
   *
   * @exception MDException thrown if an exception occurs.
   */
  DimensionMetaData[] createDimensionMetaData(Projection pProjection)
    throws MDException {
    // One entry per dimension, typed by the same member query expression that
    // createSelectStatement uses.
    String[] dimensionNames = pProjection.getDimensionNames();
    int numDimensions = dimensionNames.length;
    DimensionMetaData[] dimensionMetaData = new DimensionMetaData[numDimensions];
    for (int i=0; i<numDimensions; i++) {
      dimensionMetaData[i] = new DimensionMetaDataImpl(dimensionNames[i],
                                                       pProjection.getDimensionQuery(dimensionNames[i])
                                                           .getHierarchyQuery(0).getMemberQuery(0)
                                                           .getMemberQueryExpression()
                                                           .getType());
    }
    return dimensionMetaData;
  }

  /**
   * Creates a Cube using the specified ResultSet.  The ResultSet is iterated over and
   * a member is read for each dimension defined in the Projection.
   * The dimension value maybe a RepositoryItem depending upon the meta data attributes.
   * A Cell is then added for each row containing the corresponding variable values.
   *
   * @param pResultSet a ResultSet containing the result of the query.
   * @param pProjection the Projection that was used to create the ResultSet.
   *
   * @return a Cube representing the ResultSet.
   *
   * @exception MDException thrown if an exception occurs.
   */
  Cube createCube(ResultSet pResultSet, Projection pProjection)
    throws MDException {
    Cube cube = null;

    CellMetaData cellMetaData = createCellMetaData(pProjection);
    DimensionMetaData[] dimensionMetaData = createDimensionMetaData(pProjection);
    CubeMetaData cubeMetaData = new CubeMetaDataImpl(dimensionMetaData, cellMetaData);
    cube = new CubeImpl(pProjection.getName(), cubeMetaData);

    try {
      // iterate over result set
      while(pResultSet.next()) {
        // create members of all dimensions
        int dims=0, vars=0, c=1;
        Object m;
        // Columns are read by position, starting at 1 as JDBC requires: all dimension columns
        // first, then the variables. With 2 dimensions and 3 variables, columns 1–2 are members
        // and columns 3–5 are values.
        dims = cubeMetaData.getNumDimensions();
        vars = cubeMetaData.getCellMetaData().getNumVariables();
        Object[] members = new Object[dims];
        for (int d=0; d<dims; d++) {
          String dimensionName = null;
          Expression expression = pProjection.getDimensionQuery(d).getHierarchyQuery(0).getMemberQuery(0).getMemberQueryExpression();
          // Only a property expression yields a dimension name for the attribute lookup. Any other
          // expression leaves it null, and its column value is used as is.
          if (expression instanceof PropertyExpression) {
            dimensionName = (String)expression.getValue();
          }

          m = pResultSet.getObject(c++);
          // For a repository item dimension, the column value is taken as the item id and replaced
          // by the item. It must therefore be a String.
          if (isRepositoryItemDimension(dimensionName)) {
            m = getRepositoryItem((String)m, dimensionName);
          }
          members[d] = m;
        }
        // create variable values
        Object[] variables = new Object[vars];
        for (int v=0; v<vars; v++) {
          variables[v] = pResultSet.getObject(c++);
        }
        // The row text is built only when debug logging is on, so normal runs skip the string
        // work.
        if (isLoggingDebug()) {
          StringBuffer buff = new StringBuffer();
          for (int d=0; d<members.length; d++) {
            buff.append(members[d]+ " ");
          }
          for (int v=0; v<variables.length; v++) {
            buff.append(variables[v]+ " ");
          }
          logDebug("ResultSet: " + buff.toString());
        }
        ((CubeImpl)cube).addCell(members, new CellImpl(cellMetaData, variables));
      }
    } catch (SQLException sqle) {
      throw new MDException(sqle);
    }
    return cube;
  }

  /**
   * Executes the supplied SQLSelect against the database associated with the space and create a Cube from the ResultSet.
   *
   * @param  pSelectStatement - statement containing the SELECT query
   * @param  pProjection - Projection used to derive the Property/Function expressions.
   *
   * @return a Cube representing the SELECT query results
   *
   * @exception MDException when an exception occurs
   */
  Cube executeSelectStatement(SQLSelect pSelectStatement, Projection pProjection)
    throws MDException {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    Cube cube = null;
    // A closed or never-opened space is reported as such, rather than failing inside JDBC.
    Connection con = getConnection();
    if (con==null) {
      throw new MDException(DatasetDomainResources.format("spaceNotOpen"));
    }
    try {
      try {
        List params = new ArrayList();
        // getSQLString fills params in the order their placeholders appear.
        String sql = pSelectStatement.getSQLString(params);
        if (isLoggingDebug()) {
          logDebug("ExecuteSelectStatement: SelectStatement="+pSelectStatement);
        }

        stmt = con.prepareStatement(sql);
        //set the parameters on the PreparedStatement
        //parameters are automatically numbered in the sql string starting with 1
        Iterator it = params.iterator();
        int i =1;
        while (it.hasNext()) {
          Object param = it.next();
          if (isLoggingDebug()) {
            logDebug("ExecuteSelectStatement: Setting parameter: parameter["+i+"]="+param);
          }
          // Parameters are bound from index 1 in list order, matching their placeholder order.
          stmt.setObject(i++, param);
        }

        rs = stmt.executeQuery();
        cube = createCube(rs, pProjection);

      } catch(SQLException sqle) {
        throw new MDException(sqle);
      }
    } finally {
      try {
        // The commit runs even when the query or cube building failed. The result set is closed
        // before the statement, and each close sits in its own finally, so every step is
        // attempted. An MDException thrown from any of these steps replaces an exception that is
        // already propagating.
        if (isCommitOnProject()) con.commit();
      } catch(SQLException sqle) {
        throw new MDException(sqle);
      } finally {
        try {
          if (rs!=null) rs.close();
        } catch(SQLException sqle) {
          throw new MDException(sqle);
        } finally {
          try {
            if (stmt!=null) stmt.close();
          } catch(SQLException sqle) {
            throw new MDException(sqle);
          }
        }
      }
    }
    return cube;
  }

  //----------------------------------------------------------------------------
  // PUBLIC SPACE METHODS
  //----------------------------------------------------------------------------

  /**
   * Executes the specified Projection against a query space.
   *
   * @param pProjection  a Projection defined over the query space.
   *
   * @return   a Cube derived from executing the members queries in the Projection.
   *
   * @exception MDException thrown if an exception occurs.
   */
  public Cube project(Projection pProjection)
    throws MDException {
    Cube cube = null;
    // At least one dimension is required. A projection with no variables is still allowed.
    if (pProjection.getDimensionNames().length==0) {
      throw new MDException(DatasetDomainResources.format("noMemberQueries"));
    }
    cube = executeSelectStatement(createSelectStatement(pProjection), pProjection);
    return cube;
  }

  //----------------------------------------------------------------------------
  // PRIVATE UTILITY METHODS
  //----------------------------------------------------------------------------

  /**
   * Returns the named attribute of a dimension. The attribute is represented as an object.
   *
   * @param pDimensionName a dimension name.
   * @param pAttributeName the attribute name.
   *
   * @return the named attribute of the specified dimension.
   *
   * @exception MDException thrown if an exception occurs.
   */
  Object getDimensionAttribute(String pDimensionName, String pAttributeName)
    throws MDException {
    // Dimension attributes live in the dimension cube built in createSpaceMetaDataDimensions. Its
    // first level lists the mapping IDs, so the name is matched against a mapping ID.
    Dimension dimension = getSpaceMetaData().getDimensions().getDimension(0);
    Level level = dimension.getLevel(dimension.createLevelIndex(0,0));
    int idx = -1;
    for (int i=0, len=level.getNumMembers(); i<len; i++) {
      Member member = level.getMember(i);
      if (member.getValue().equals(pDimensionName)) {
        idx = i;
        break;
      }
    }
    MemberIndex [] memberIndx = {dimension.createMemberIndex(0,0,idx)};
    return getSpaceMetaData().getDimensions().getVariable(memberIndx, pAttributeName);
  }

  /**
   * Returns the named attribute of a variable. The attribute is represented as an object.
   *
   * @param pVariableName a variable name.
   * @param pAttributeName the attribute name.
   *
   * @return the named attribute of the specified variable.
   *
   * @exception MDException thrown if an exception occurs.
   */
  Object getVariableAttribute(String pVariableName, String pAttributeName)
  throws MDException {
    // The same lookup, but against the variable cube built in createSpaceMetaDataVariables.
    Dimension dimension = getSpaceMetaData().getVariables().getDimension(0);
    Level level = dimension.getLevel(dimension.createLevelIndex(0,0));
    int idx = -1;
    for (int i=0, len=level.getNumMembers(); i<len; i++) {
      Member member = level.getMember(i);
      if (member.getValue().equals(pVariableName)) {
        idx = i;
        break;
      }
    }
    MemberIndex [] memberIndx = {dimension.createMemberIndex(0,0,idx)};
    return getSpaceMetaData().getVariables().getVariable(memberIndx, pAttributeName);
  }

  /**
   * Returns true if the provided item is a RepositoryItem dimension attribute.
   *
   * @param pDimensionName the dimension name.
   *
   * @return true if dimension is a RepositoryItem.
   *
   * @exception MDException thrown if an exception occurs.
   */
  boolean isRepositoryItemDimension(String pDimensionName)
    throws MDException {
    // A null name means the dimension was not a property expression, so it is never a repository
    // item.
    if (pDimensionName==null) {
      return false;
    }
    Object typeClass = getDimensionAttribute(pDimensionName, DatasetSpaceConstants.DIMENSIONCUBEMETADATA_TYPEVARNAME);
    // This is an exact class identity test. A subtype or any other class recorded for the mapping
    // counts as false.
    if (typeClass!=null && typeClass==RepositoryItem.class) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Returns a RepositoryItem with the specified id.
   * <p>
   * The Repository is resolved through the NameResolver property using the dimension's
   * component name attribute. The item is looked up using the dimension's descriptor name
   * attribute if it is not null, otherwise using the default descriptor.
   * <p>
   * @param pId the repository Id.
   * @param pDimensionName the dimension name.
   *
   * @return a RepositoyItem with the specified Id.
   *
   * @exception MDException thrown if an exception occurs.
   */
  RepositoryItem getRepositoryItem(String pId, String pDimensionName)
    throws MDException {
    RepositoryItem item = null;
    // The repository is resolved by component name for every call. In createCube that means once
    // per row and dimension.
    Repository repository = (Repository)
        getNameResolver().resolveName(
            (String)getDimensionAttribute(pDimensionName, DatasetSpaceConstants.DIMENSIONCUBEMETADATA_COMPONENTNAME));
    String descriptorName =
      (String)getDimensionAttribute(pDimensionName, DatasetSpaceConstants.DIMENSIONCUBEMETADATA_DESCRIPTORNAME);
    try {
      // With no descriptor name, the repository's default descriptor is used.
      if (descriptorName == null) {
        item = repository.getItem(pId);
      } else {
        item = repository.getItem(pId, descriptorName);
      }
      return item;
    } catch (RepositoryException re) {
      throw new MDException(re);
    }
  }

  //----------------------------------------------------------------------------
  // LOGGING UTILITY METHODS
  //----------------------------------------------------------------------------

  /**
   * Returns true if informational operations should be logged.
   */
  boolean isLoggingInfo() {
    // All logging goes through the logger passed to the constructor.
    return getLogger().isLoggingInfo();
  }

  /**
   * Returns true if warning operations should be logged.
   */
  boolean isLoggingWarning() {
    return getLogger().isLoggingWarning();
  }

  /**
   * Returns true if error operations should be logged.
   */
  boolean isLoggingError() {
    return getLogger().isLoggingError();
  }

  /**
   * Returns true if debug operations should be logged.
   */
  boolean isLoggingDebug() {
    return getLogger().isLoggingDebug();
  }

  /**
   * Logs the specified informational message.
   */
  void logInfo(String pMessage) {
    logInfo(pMessage, null);
  }

  /**
   * Logs the specified exception.
   */
  void logInfo(Throwable pThrowable) {
    logInfo(null, pThrowable);
  }

  /**
   * Logs the specified message and exception.
   */
  void logInfo(String pMessage, Throwable pThrowable) {
    // Messages are prefixed with "[" plus the space name plus "] ". A null message shows as "null"
    // after the prefix, as string concatenation gives.
    getLogger().logInfo("["+getName()+"] "+pMessage, pThrowable);
  }

  /**
   * Logs the specified warning message.
   */
  void logWarning(String pMessage) {
    logWarning(pMessage, null);
  }

  /**
   * Logs the specified exception.
   */
  void logWarning(Throwable pThrowable) {
    logWarning(null, pThrowable);
  }

  /**
   * Logs the specified message and exception.
   */
  void logWarning(String pMessage, Throwable pThrowable) {
    getLogger().logWarning("["+getName()+"] "+pMessage, pThrowable);
  }

  /**
   * Logs the specified error message.
   */
  void logError(String pMessage) {
    logError(pMessage, null);
  }

  /**
   * Logs the specified exception.
   */
  void logError(Throwable pThrowable) {
    logError(null, pThrowable);
  }

  /**
   * Logs the specified messages and exception.
   */
  void logError(String pMessage, Throwable pThrowable) {
    getLogger().logError("["+getName()+"] "+pMessage, pThrowable);
  }

  /**
   * Leg the specified debug message.
   */
  void logDebug(String pMessage) {
    logDebug(pMessage, null);
  }

  /**
   * Logs the specified exception.
   */
  void logDebug(Throwable pThrowable) {
    logDebug(null, pThrowable);
  }

  /**
   * Logs the specified message and exception.
   */
  void logDebug(String pMessage, Throwable pThrowable) {
    getLogger().logDebug("["+getName()+"] "+pMessage, pThrowable);
  }

}
