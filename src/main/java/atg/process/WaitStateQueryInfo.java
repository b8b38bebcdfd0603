package atg.process;

import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Used in ProcessManagerService to query for WaitState items.  The query is 
 * based on the process name and segment name, as well as a list of states
 * that should match.
 */
  
class WaitStateQueryInfo 
  implements ProcessConstants
{
    
  //-------------------------------------    
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/process/ProcessManagerService.java#2 $$Change: 651448 $";
    
  //-------------------------------------    
  // Properties
  //-------------------------------------    
  String mProcessName;
  String mSegmentName;
  Set mStates = new HashSet();
    
  //-------------------------------------    
  // Constructor
  //-------------------------------------    
  public WaitStateQueryInfo(String pProcessName,
                            String pSegmentName) {
    mProcessName = pProcessName;
    mSegmentName = pSegmentName;
  }
    
  //-------------------------------------    
  // Methods
  //-------------------------------------    

  public void addStates(Set pStates){
    // Duplicate state ids collapse in the set. pStates must be non-null.
    mStates.addAll(pStates);
  }
    
  /*
   * Creates an AndQuery matching the process name, the segment name and
   * any one of the collected states.
   */
  public Query createQuery(QueryBuilder pQueryBuilder) 
    throws RepositoryException
  {
    // Process name, segment name and state clause, combined with AND at the end.
    Query[] queries = new Query[3];

    queries[0] = ProcessUtils.createComparisonQuery("processName", 
                                                    mProcessName, 
                                                    4, 
                                                    pQueryBuilder);
    
    queries[1] = ProcessUtils.createComparisonQuery("segmentName", 
                                                    mSegmentName, 
                                                    4, 
                                                    pQueryBuilder);
    
    // Sized to the number of distinct states, so the loop fills every slot once.
    Query[] subqueries = new Query[mStates.size()];
    Iterator iter = mStates.iterator();
    int i = 0;
    while (iter.hasNext()) {
      String state = (String)iter.next();
      subqueries[i] = ProcessUtils.createComparisonQuery("state", 
                                                         state,
                                                         4, 
                                                         pQueryBuilder);
      i++;
    }
    // A record matches if its state equals any one of the collected states.
    queries[2] = pQueryBuilder.createOrQuery(subqueries);

    return pQueryBuilder.createAndQuery(queries);
  }

}
