package atg.process.api;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Base class of the definition objects that carry named attributes
 * (ProcessDefinition, Branch and BranchElement).
 */
public abstract class AttributeContainer {

  /** Attributes by name, in the order they were added */
  private Map mAttributes = new LinkedHashMap();

  /**
   * Adds an attribute, replacing any attribute of the same name.
   */
  public void addAttribute(Attribute pAttribute)
  { mAttributes.put(pAttribute.getName(), pAttribute); }

  /**
   * Removes the named attribute and returns it, or null if there is none.
   */
  public Attribute removeAttribute(String pName)
  { return (Attribute)mAttributes.remove(pName); }

  /**
   * Returns the named attribute, or null.
   */
  public Attribute getAttribute(String pName)
  { return (Attribute)mAttributes.get(pName); }

  /**
   * Returns the names of the attributes.
   */
  public Set getAttributeNames()
  { return mAttributes.keySet(); }

  public int getAttributeCount()
  { return mAttributes.size(); }

  /**
   * Returns the attributes as a set, so that two containers' attributes
   * can be compared with equals.
   */
  public Collection getAttributeValues()
  { return new HashSet(mAttributes.values()); }
}
