/*
 * Gathers what process-editing code needs from its owning task: the grammar, node factory, process
 * client, default repository, fresh scopes, and turning node trees into XML bytes or text.
 */
package atg.ui.process.task;

import atg.ui.common.registry.RegistryTaskContext;
import atg.ui.process.expression.ProcessExpressionGrammar;
import atg.ui.process.model.ProcessNodeFactory;
import atg.ui.process.model.ProcessScope;
import atg.ui.process.rmi.ProcessClient;
import atg.ui.seqeditor.model.SequenceableNode;

//--------------------------------------------------
public interface ProcessTaskContext extends RegistryTaskContext
{
  /// Class version string
  String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/task/ProcessTaskContext.java#2 $$Change: 651448 $";

  ProcessExpressionGrammar getGrammar();

  /**
   * In ProcessTask this returns the saved XML bytes, or null when writing fails, the save fails or
   * the user declines to overwrite.
   */
  byte[] saveProcess(SequenceableNode pRootNode, String pPathName);

  byte[] writeProcess(SequenceableNode pRootNode);

  ProcessNodeFactory getNodeFactory();

  ProcessClient getProcessClient();

  String getDefaultRepository();

  ProcessScope createScope();

  /**
   * In ProcessTask the flag controls whether expression descriptions are included.
   */
  String getPDLForNode(SequenceableNode node, boolean flag);
}
