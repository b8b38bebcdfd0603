/*
 * Hook loaded by ProcessExpressionContext from a tool set: each instance gets setContext once,
 * then may replace event bean info before the context caches it.
 */
package atg.ui.process.expression;

import atg.beans.DynamicBeanInfo;

/**
 * ProcessExpressionContextExtension
 * 
 */
public interface ProcessExpressionContextExtension {
	/**
	 * Class version string
	 */
	public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/expression/ProcessExpressionContextExtension.java#2 $$Change: 651448 $";

	public void setContext(ProcessExpressionContext pCtx);

	public DynamicBeanInfo modifyEventBeanInfo(DynamicBeanInfo pBeanInfo,
			String pEventName);
}
