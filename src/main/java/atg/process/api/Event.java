package atg.process.api;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An Event BranchElement defines a Branch entry point. It contains an event type
 * and a list of Filter instances.
 * @see Branch
 * @see Filter
 *
 */
public class Event extends BranchElement implements ConstructContainer {

  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/process/api/Event.java#2 $$Change: 651448 $";
 
  private static final String NULL_FILTER = "eventNullFilter";

  private String mConstruct;

  private String mEventType;
  /**
   * Filters keep insertion order and never hold null, since both add methods reject it.
   */
  private List mFilters = new ArrayList(1); 
  /**
   * This is false until set, and it is part of both equality and the hash.
   */
  private boolean mRecurring;

  /**
   * Sets whether this event is recurring
   */
  public void setRecurring(boolean pRecurring) 
  { mRecurring = pRecurring; }  

  /**
   * returns true if this event is recurring
   */
  public boolean isRecurring() 
  { return mRecurring; }  
  

  /**
   * Set identifier to a process resource matching the source construct
   * that this Event was extracted from, if any.
   * @param pConstruct  An identifier for the source construct
   */
  public void setConstruct(String pConstruct) 
  { mConstruct = pConstruct; }
  /**
   * Returns an identifier for the source construct that this Event was
   * extracted from.
   * @return source construct
   */
  public String getConstruct() 
  { return mConstruct; }
  
  public void setEventType(String pEventType) 
  { mEventType = pEventType; }
  
  public String getEventType() 
  { return mEventType; }

  /**
   * Instantiates a new Event with no event type and no filters.
   */
  public Event() {}

  /**
   * Creates an event with the given type and no filters.
   */
  public Event(String pEventType) 
  { mEventType = pEventType; }


  /**
   * Append a Filter to the event.
   * @param pFilter Filter to add
   * @exception ProcessAPIException if the Filter is null
   */
  public void addFilter(Filter pFilter) throws ProcessAPIException 
  {      
    if (pFilter == null) {
      // Rejecting null here lets toString and printTree call methods on every filter.
      throw new ProcessAPIException(APIUtils.getResource(NULL_FILTER));    
    }
    mFilters.add(pFilter);
  }

  /**
   * Insert a Filter at the specified index into this event's sequence of filters.
   * @param pIndex Index at which to insert filter
   * @param pFilter Filter to add
   * @exception ProcessAPIException if pFilter is null
   */
  public void addFilter(int pIndex, Filter pFilter) 
    throws ProcessAPIException 
  {      
    if (pFilter == null) {
      throw new ProcessAPIException(APIUtils.getResource(NULL_FILTER));    
    }
    // An index outside 0..size makes the list throw IndexOutOfBoundsException.
    mFilters.add(pIndex, pFilter);
  }


  /**
   * Return the Filter with index <code>pIndex</code> in our sequence of
   * filters.
   * @param pIndex Index of Filter to return.
   * @return Filter as specified by pIndex
   */
  public Filter getFilter(int pIndex) 
  { return (Filter)mFilters.get(pIndex); }


  /**
   * @return the number of filters this Event has.
   */
  public int getFilterCount() 
  { return mFilters.size(); }


  /**
   * Remove specified filter
   * @param pIndex Index of filter to remove
   * @return the removed filter
   */
  public Filter removeFilter(int pIndex) 
  { return (Filter)mFilters.remove(pIndex); }

  /**
   * Remove all filters associated with this Event
   */
  public void clearFilters() 
  { mFilters.clear(); }

  /**
   * Change the segment context
   */
  protected void refreshSegmentContext(SegmentContext pContext) 
  { setSegmentContext(pContext.withEvent(this)); }

  /**
   * Two events are equal when event type, recurring flag and filter list
   * match
   */
  public boolean equals(Object pOther) 
  {
    if (pOther == this) return true;
    if (!(pOther instanceof Event)) return false;
    Event other = (Event) pOther;
    String otherType = other.mEventType;
    boolean otherRecurring = other.mRecurring;
    List otherFilters = other.mFilters;
    // Events are equal when the type, the recurring flag and the filters in order all match;
    // construct, tag and attributes are not compared.
    return ((otherType == null) ? (mEventType == null) : otherType.equals(mEventType)) &&
      (otherRecurring == mRecurring) &&
      ((otherFilters == null) ? (mFilters == null) : otherFilters.equals(mFilters));
  }

    /**
     * hash code is prime calculated based on event type, recurring,  and it's filter list hash
     */
  public int hashCode()
  {
    int hash = 31;
    if (mEventType != null) {
      hash += mEventType.hashCode();
    }
    // Doubling for recurring comes before the filter hash is added. For example, with type hash h
    // and no filters the result is (31 + h) * 2 + 1, since an empty list hashes to 1.
    if (mRecurring) hash *= 2;
    if (mFilters != null) {
      hash += mFilters.hashCode();
    }

    return hash;
  }

  /**
   * Return a string description of the Event
   */
  public String toString() 
  { 
    StringBuffer sb = new StringBuffer();
    sb.append("Event [");
    sb.append("eventType=" + mEventType);
    sb.append(", recurring=" + mRecurring);
    sb.append(", filters={");
    for (Iterator iter = mFilters.iterator(); iter.hasNext();) {
      // Each filter is printed with its own toString, separated by commas.
      sb.append(iter.next().toString());
      if (iter.hasNext()) {
        sb.append(", ");
      }
    }
    sb.append("}");
    sb.append(", construct=" + mConstruct);
    sb.append(", " + super.toString()); 
    sb.append("]");
    return sb.toString();
  }
  
  /**
   * Print out the string rep of this event 
   */
  public String printTree(String pIndent) 
  {
    StringBuffer sb = new StringBuffer();
    sb.append(pIndent);
    // A missing event type prints as null.
    sb.append("Event: " + mEventType + " ->");
    for (Iterator iter = mFilters.iterator(); iter.hasNext(); ) {
      Filter filter = (Filter) iter.next();
      sb.append("\n");
      // Each filter goes on its own line, one space deeper, as a single toString rather than a
      // nested tree.
      sb.append(pIndent + " ");
      sb.append(filter.toString());
    }
    return sb.toString();
  }
}
/** ****************************************************************** DOCS *
                              Class Event

An Event BranchElement defines a Branch entry point. It contains an event type and 
a list of Filter instances.
<p>
Event instances can either be recurring or not.
<p>
<b>Components:</b> <p>
A Event has 0+ Filters in "has-a" relationship.<br>
**********************************************************************/
