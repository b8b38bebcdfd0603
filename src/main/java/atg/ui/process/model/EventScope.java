package atg.ui.process.model;

/**
 * Scope state changes only through setDefined. withItemRepository and withItemType return modified
 * copies and leave the receiver as it was.
 */
public class EventScope  implements Cloneable
{
	public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/model/EventScope.java#2 $$Change: 651448 $";

	/**
	 * Represents ambiguous event scope.
	 */
	public static EventScope AMBIGUOUS_SCOPE = new EventScope();

	static {
		// This instance is undefined and has all three names cleared. Combining two defined,
		// unequal scopes in withParallelScope returns this instance.
		AMBIGUOUS_SCOPE.setDefined(false);
	}

	/**
	 * The defined status of this scope. An undefined scope is one set on nodes
	 * that do not depend on a specific event types but that are also below the
	 * scope of another event node (e.g. a stop node).
	 */
	boolean mDefined = true;

	/**
	 * The type of event for this scope.
	 */
	String mEventType = null;

	/**
	 * The item repository for this scope.
	 */
	String mItemRepository = null;

	/**
	 * The type of items for this scope.
	 */
	String mItemType = null;

	/**
	 * The individual status for this scope represents whether the scope applies
	 * to one object or to a collection of objects.
	 */
	boolean mIndividual = false;

	/**
	 * Creates a new EventScope without an event type.
	 */
	public EventScope() {
	}

	/**
	 * Creates a new EventScope for the specified event type.
	 * 
	 * @param pEventType
	 *            the name of the event type for the created scope
	 * @param pIndividual
	 *            true if the created scope is an individual scope rather than a
	 *            series scope
	 */
	public EventScope(String pEventType, boolean pIndividual) {
		this.mEventType = pEventType;
		this.mIndividual = pIndividual;
	}

	/**
	 * @return true if this scope is currently defined;
	 */
	public boolean isDefined() {
		return mDefined;
	}

	/**
	 * Turns definition on or off for the represented scope.
	 * 
	 * @param pDefined
	 *            the new defined state
	 */
	public void setDefined(boolean pDefined) {
		mDefined = pDefined;
		// Clearing the names makes every undefined scope equal to every other one. It also makes
		// them equal to a default-constructed scope, because equals ignores the defined flag.
		// Turning definition back on does not restore the names.
		if (!mDefined) {
			mEventType = null;
			mItemRepository = null;
			mItemType = null;
		}
	}

	/**
	 * @return the name of the even type for this scope is one is defined;
	 *         otherwise, null
	 */
	public String getEventType() {
		return mEventType;
	}

	/**
	 * @return true if the represented scope is an individual scope; false -- if
	 *         this scope is a series scope
	 */
	public boolean isIndividual() {
		return mIndividual;
	}

	public String getItemRepository() {
		return mItemRepository;
	}

	public EventScope withItemRepository(String pItemRepository) {
		EventScope clone = cloneScope();
		clone.mItemRepository = pItemRepository;
		return clone;
	}

	public String getItemType() {
		return mItemType;
	}

	public EventScope withItemType(String pItemType) {
		EventScope clone = cloneScope();
		clone.mItemType = pItemType;
		return clone;
	}

	/**
	 * Returns the event scope that results from synchronizing of this scope
	 * with the specified one in a single (non looping) sequence.
	 * 
	 * @param pScope
	 *            the parallel scope for calculation
	 * @return this scope if it is undefined; the specified scope if it is
	 *         undefined; this scope if both are equal; otherwise the
	 *         ambiguous scope
	 */
	public EventScope withParallelScope(EventScope pScope) {
		// The checks run in order, so when both scopes are undefined this scope is returned. A
		// null argument throws NullPointerException once this scope is defined. Equal scopes that
		// differ in the individual flag keep this scope's flag.
		if (!isDefined()) {
			//if this scope is undefined just return it
			return this;
		}
		if (!pScope.isDefined()) {
			//if the specified scope is undefined just return the specified one
			return pScope;
		}
		if (equals(pScope)) {
			//if this scope and the specified scope are equal just return this
			return this;
		}
		//otherwise, return Ambiguous
		return AMBIGUOUS_SCOPE;
	}

	/**
	 * Determines whether the specified object is equal to this EventScope.
	 * Event scopes are equal if and only if their event types, item
	 * repositories and item types are equal. Otherwise, they are unequal.
	 * 
	 * @param obj
	 *            the object for comparison
	 * @return true if and only if the specified object is equal to this scope
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof EventScope)) {
			return false;
		}
		EventScope scope = (EventScope) obj;
		// Each pair of names matches when both are null or both are equal. The defined and
		// individual flags take no part.
		return (getEventType() == null && scope.getEventType() == null || getEventType() != null && getEventType()
				.equals(scope.getEventType()))
				&& (getItemRepository() == null && scope.getItemRepository() == null || getItemRepository() != null
						&& getItemRepository().equals(scope.getItemRepository()))
				&& (getItemType() == null && scope.getItemType() == null || getItemType() != null && getItemType()
						.equals(scope.getItemType()));
	}

	/**
	 * @return a hash code built from the same names that equals compares
	 */
	@Override
	public int hashCode() {
		int result = getEventType() == null ? 0 : getEventType().hashCode();
		result = 31 * result + (getItemRepository() == null ? 0 : getItemRepository().hashCode());
		result = 31 * result + (getItemType() == null ? 0 : getItemType().hashCode());
		return result;
	}

	/**
	 * This cannot fail because the class implements Cloneable. The copy is shallow, which is
	 * enough because every field is a String or a boolean.
	 */
	public EventScope cloneScope() {
		EventScope clone = null;
		try {
			clone = (EventScope) super.clone();
		} catch (CloneNotSupportedException e) {
			//this should never happen
		}
		return clone;
	}
}
