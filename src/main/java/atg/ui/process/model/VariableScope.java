/*
 * Holds the variables in context as a chain of scopes, each adding one declaration to the scope
 * before it. addDeclaration therefore copies in constant time and leaves the receiver unchanged.
 * declarations lists the chain oldest first, from a vector built on first use and cached.
 * withParallelScope extends this chain with declarations that only the other scope has.
 */
package atg.ui.process.model;

import atg.ui.process.expression.VariableDeclaration;

/**
 * A VariableScope holds a snapshot of the variables in context at a point in the process.
 * It is designed to make cheap copies for analysis.
 */

public class VariableScope {
	public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/model/VariableScope.java#2 $$Change: 651448 $";
	
	VariableScope mPreviousScope;
	VariableDeclaration mDeclaration;
	/**
	 * Filled on the first call to getDeclarationVector and never rebuilt.
	 */
	java.util.Vector mDeclarationVector;
	
	public VariableScope() {
	}
	
	private VariableScope(VariableScope pPreviousScope, VariableDeclaration pDeclaration) {
		mPreviousScope = pPreviousScope;
		mDeclaration = pDeclaration;
	}
	
	public java.util.Enumeration declarations() {
		return (getDeclarationVector().elements());
	}
	
	public VariableScope withParallelScope(VariableScope pScope) {
		VariableScope scope = this;

		java.util.Vector dv = getDeclarationVector();
		for (java.util.Enumeration decls = pScope.declarations(); decls.hasMoreElements(); ) {
			VariableDeclaration decl = (VariableDeclaration)decls.nextElement();
			// Compared with equals against this scope's list only; this is returned when nothing
			// is new.
			if (!dv.contains(decl))
					scope = scope.addDeclaration(decl);
		}
		
		return scope;
	}
	
	public VariableScope addDeclaration(VariableDeclaration pDeclaration) {
		return new VariableScope(this, pDeclaration);
	}
	
	private java.util.Vector getDeclarationVector() {
		if (mDeclarationVector == null) {
			mDeclarationVector = new java.util.Vector();
			// Walking back from the newest scope and inserting at 0 yields oldest first: a chain
			// of a then b gives [b], then [a, b]. The root has no declaration and is skipped.
			for (VariableScope scope = this; scope != null; scope = scope.mPreviousScope) {
				if (scope.mDeclaration != null)
					mDeclarationVector.insertElementAt(scope.mDeclaration, 0);
			}
		}
		
		return mDeclarationVector;
	}
}
