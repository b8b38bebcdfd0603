/*
 * Models one action step of a process definition: an action name, an ordered list of
 * ActionParameter objects and optional construct strings. Parameters are appended with
 * addActionParameter and read back as the live list. equals compares the name, the parameters in
 * order and the result of the inherited equalAttributes check, while hashCode uses the name alone.
 * printTree renders the name plus one indented line per parameter.
 */
package atg.process.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A BranchElement that runs the named action with its parameters.
 */
public class Action
  extends BranchElement
  implements ConstructContainer
{
  private String mActionName;
  private String mActionNameConstruct;
  /**
   * A list, so parameter order counts in equals; getActionParameters returns this same list, so
   * callers who add to it change the action.
   */
  private List mActionParameters = new ArrayList();
  private String mConstruct;

  public Action(String pActionName)
  { mActionName = pActionName; }

  public String getActionName()
  { return mActionName; }

  public void setActionNameConstruct(String pConstruct)
  { mActionNameConstruct = pConstruct; }

  public String getActionNameConstruct()
  { return mActionNameConstruct; }

  public void setConstruct(String pConstruct)
  { mConstruct = pConstruct; }

  public String getConstruct()
  { return mConstruct; }

  public void addActionParameter(ActionParameter pParameter)
  { mActionParameters.add(pParameter); }

  /**
   * Returns the parameters in the order they were added.
   */
  public Collection getActionParameters()
  { return mActionParameters; }

  public int getActionParameterCount()
  { return mActionParameters.size(); }

  public boolean equals(Object pOther)
  {
    // mActionName is dereferenced here and must not be null; the same parameters in another order
    // do not make two actions equal.
    if (pOther == this) return true;
    if (!(pOther instanceof Action)) return false;
    Action other = (Action)pOther;
    return mActionName.equals(other.mActionName) &&
      mActionParameters.equals(other.mActionParameters) &&
      equalAttributes(other);
  }

  /**
   * Built only from the name, which equals also compares, so equal actions get equal hashes.
   */
  public int hashCode()
  { return 71 + mActionName.hashCode(); }

  public String toString()
  {
    return "Action [" + super.toString() + ", name=" + mActionName +
      ", parameters=" + mActionParameters + ", construct=" + mConstruct + "]";
  }

  /**
   * With name "send" and indent "  ", the first line is "  Action -> send"; each parameter follows
   * on its own line, indented one space more, as name=value.
   */
  public String printTree(String pIndent)
  {
    StringBuffer sb = new StringBuffer();
    sb.append(pIndent);
    sb.append("Action -> " + mActionName);
    for (Iterator iter = mActionParameters.iterator(); iter.hasNext();) {
      sb.append("\n");
      sb.append(pIndent + " ");
      sb.append(iter.next());
    }
    return sb.toString();
  }
}
