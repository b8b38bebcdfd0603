/*
 * Loads an XCL template by name when built with one, and has it build into the grammar's context
 * in prepareExtendedGrammar; completeExtendedGrammar does nothing.
 */
package atg.ui.process.expression;

import atg.xcl.Xcl;
import atg.xcl.XclTemplate;

public class DefaultProcessExpressionGrammarExtension implements
		ProcessExpressionGrammarExtension {
	/**
	 * Class version string
	 */
	public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/expression/DefaultProcessExpressionGrammarExtension.java#2 $$Change: 651448 $";

	/**
	 * Null with the no-argument constructor or when the lookup finds nothing;
	 * prepareExtendedGrammar then skips the build step.
	 */
	XclTemplate mExpressionGrammarTemplate;

	public DefaultProcessExpressionGrammarExtension() {
	}

	public DefaultProcessExpressionGrammarExtension(String pGrammarTemplateName) {
		mExpressionGrammarTemplate = Xcl.getTemplate(pGrammarTemplateName);
	}

	public void prepareExtendedGrammar(ProcessExpressionGrammar pGrammar) {
		if (mExpressionGrammarTemplate != null) {
			mExpressionGrammarTemplate.buildContext(pGrammar.getContext());
		}
	}

	public void completeExtendedGrammar(ProcessExpressionGrammar pGrammar) {
	}
}
