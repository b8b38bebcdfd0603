package atg.reporting.service.md;

import atg.md.MDException;
import atg.reporting.dataset.Dataset;
import atg.reporting.dataset.DatasetMapping;
import atg.reporting.dataset.MappingJoinModel;
import atg.reporting.dataset.MappingJoinNode;

import java.util.HashMap;
import java.util.Map;

/**
 * A Model specialized for Dataset.
 */
public class DatasetModel
extends Model
{
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/service/md/DatasetModel.java#2 $$Change: 651448 $";

  /**
   * Aliases run t1, t2 and so on in order of first use within one model.
   */
  int mNextTableId = 1;

  /**
   * Returns the next unique table alias in the Dataset model.
   */
  String getNextTableAlias()
    throws MDException
  {
    return "t" + (mNextTableId++);
  }

  Map mJoinMap;
  void setJoinMap(Map pJoinMap) { mJoinMap = pJoinMap; }
  Map getJoinMap() { return mJoinMap; }

  /**
   * Constructs a new DatasetModel instance based on pDataset.
   */
  DatasetModel(Dataset pDataset)
    throws MDException
  {
    // Must exist before initialize, which looks up and records joins.
    mJoinMap = new HashMap();
    initialize(pDataset);
  }

  /**
   * Augments the dataset model by adding the requested DatasetMapping.
   */
  void initializeMapping(DatasetMapping pMapping)
    throws MDException
  {
    // The condition may be shared for multiple dimension/variables.
    JoinCondition joinCondition = new JoinCondition();
    JoinCondition aliasJoinCondition = null;
    String columnAlias = pMapping.getID();

    MappingJoinModel joinModel = pMapping.getJoinModel();
    if (joinModel != null) {

      MappingJoinNode node1 = joinModel.getFirstNode();
      MappingJoinNode node2 = null;
      String tableName1 = null;
      String tableName2 = null;
      
      // Example: chain A, B, C. A is keyed by the empty condition (alias t1), B by {A.value=B.key}
      // (t2), C by {A.value=B.key, B.value=C.key} (t3); aliasJoinCondition becomes
      // {t1.value=t2.key, t2.value=t3.key} and the column goes on t3.
      while(node1 != null) {
        // Construct our join clause for the table name and columns
        if (node2 != null) {
          joinCondition.addJoinClause(node2.getTableName(),
                                      node2.getValueColumn(),
                                      node1.getTableName(),
                                      node1.getKeyColumn());
        }
        
        tableName1 = getJoin(joinCondition);
        if (tableName1 == null) {
          tableName1 = getNextTableAlias();
          // Stored as a copy because joinCondition keeps growing along the chain; storing the live
          // object would change a key already in the HashMap.
          putJoin(new JoinCondition(joinCondition), tableName1);
          putTable(tableName1, new Table(node1.getTableName()));
        }
        // aliasJoinCondition repeats the same clauses with aliases in place of table names; it
        // stays null when there is no join model or only one node.
        if (tableName2 != null) {
          if (aliasJoinCondition == null) {
            aliasJoinCondition = new JoinCondition();
          }
          aliasJoinCondition.addJoinClause(tableName2,
                                           node2.getValueColumn(),
                                           tableName1,
                                           node1.getKeyColumn());
        }
        tableName2 = tableName1;
        node2 = node1;
        node1 = node1.getNext();
      }
    }

    // With a join model this finds the alias of the last node in the chain. The mapping's own
    // table name is used only without a join model, and all such mappings share the first alias
    // for the empty condition.
    String tableName = getJoin(joinCondition);
    if (tableName == null) {
      tableName = getNextTableAlias();
      putJoin(new JoinCondition(joinCondition), tableName);
      putTable(tableName, new Table(pMapping.getTableName()));
    }

    String columnName = pMapping.getColumnName();

    Column column = new Column(tableName, columnName, aliasJoinCondition);
    putColumn(columnAlias, column);
  }

  /**
   * Constructs a tabular representation of the Dataset metadata
   */
  void initialize(Dataset pDataset)
    throws MDException
  {
    DatasetMapping[] mappings = pDataset.getMappings();

    if (mappings != null) {
      int len = mappings.length;
      for (int i = 0; i < len; i++) {
        DatasetMapping mapping = mappings[i];
        // Mappings lacking a table or a column name are skipped and get no column.
        if ((mapping.getTableName() != null) &&
            (mapping.getColumnName() != null)) {
          initializeMapping(mapping);
        }
      }
    }
    // The base table is whatever the empty condition maps to, the first table reached without a
    // join; it is null if no mapping was added. Its name is that alias (t1), not the real table:
    // SQLSelect writes "FROM realtable t1" and qualifies the dataset id column as "t1.col".
    setBaseTable(new Table(getJoin(new JoinCondition())));

    // Unlike mapped columns, the base column uses the dataset's table name, not an alias.
    setBaseColumn(new Column(pDataset.getBaseTableName(),
                             pDataset.getIDColumnName(),
                             null));

    setName(pDataset.getID());
  }

  /**
   * Returns the table alias associated with pJoinCondition
   */
  String getJoin(JoinCondition pJoinCondition)
  {
    return (String)getJoinMap().get(pJoinCondition);
  }

  /**
   * Adds the pTableAlias to pJoinCondition mapping.
   */
  void putJoin(JoinCondition pJoinCondition, String pTableAlias)
  {
    getJoinMap().put(pJoinCondition, pTableAlias);
  }
}
