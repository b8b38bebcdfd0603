package atg.process.expression;

import atg.process.ProcessException;

/**
 *
 * The SubjectExpression interface is
 * implemented by classes that calculate values based on
 * ProcessExecutionContexts.getSubject().
 * It is used to obtain data resident in the subject RepositoryItem of a process instance.
 *
 **/

public interface SubjectExpression extends Expression
{
  //-------------------------------------
  /** The Class Version */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/process/expression/SubjectExpression.java#2 $$Change: 651448 $";

  //-------------------------------------

  /**
   * This method takes an array of String property names,
   * possibly identifying a sub-property of the subject of a process.
   * @param pPropertyNames
   * @exception ProcessException if there was an error.
   **/
  public void initialize (String[] pPropertyNames)
    throws ProcessException;

  //-------------------------------------
}
