package atg.process.expression;

import atg.beans.DynamicBeans;
import atg.beans.DynamicPropertyDescriptor;
import atg.beans.PropertyNotFoundException;
import atg.core.util.ResourceUtils;
import atg.process.ProcessException;
import atg.process.ProcessUtils;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.service.dynamo.LangLicense;

import java.beans.IntrospectionException;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * This abstract base class is used as the base-class for
 * some expression classes.
 * It contains code used to access and change properties on repository items.
 **/

public abstract class PropertyExpression implements Expression {

  //-------------------------------------
  /** The Class Version */
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/process/expression/PropertyExpression.java#2 $$Change: 651448 $";

  //-------------------------------------
  /*
   * Name of the resource bundle holding the messages
   **/
  final static String MY_RESOURCE_NAME = "atg.process.ProcessResources";

  //-------------------------------------
  /*
   * A pre-loaded, localized instance of MessageResources
   **/
  private static ResourceBundle sResourceBundle =
    ResourceBundle.getBundle(MY_RESOURCE_NAME,
                             LangLicense.getLicensedDefault());

  //-------------------------------------
  // Properties
  //-------------------------------------

  /**
   * The names of the properties that make up the property path.
   */
  String[] mPropertyNames;

  /**
   * The mPropertyPath is a String, constructed from the names in the mPropertyNames array.
   * Fields are separated by periods.
   */
  String mPropertyPath;

  //-------------------------------------

  /**
   * used as cache
   */
  int mHashCode = -1;

  //-------------------------------------
  //
  // Constructors
  //
  //-------------------------------------

  /**
   * Creates a new PropertyExpression.
   **/
  public PropertyExpression ()
  {
    super ();
  }

  //-------------------------------------

  /**
   * Creates a new PropertyExpression.
   **/
  public PropertyExpression (String[] pPropertyNames)
  {
    super ();
    setPropertyNames (pPropertyNames);
  }

  //-------------------------------------

  /**
   * This method returns the mPropertyNames.
   **/
  public String[] getPropertyNames()
  {
    return mPropertyNames;
  }

  //-------------------------------------

  /**
   * This method sets the mPropertyNames and reinitializes mPropertyPath.
   **/
  public void setPropertyNames (String[] pPropertyNames)
  {
    mPropertyNames = pPropertyNames;
    mPropertyPath = null;
    mHashCode = -1;
  }

  //-------------------------------------

  /**
   * This method creates, caches and returns the mPropertyPath.
   **/
  public String getPropertyPath ()
  {
    // The path is built once from the names and cached; setPropertyNames clears it, and with no
    // names it stays null.
    if (mPropertyPath == null && mPropertyNames != null)
      mPropertyPath = getPropertyPathSegment (0, -1);

    return mPropertyPath;
  }

  //-------------------------------------

  /**
   * This method creates a property path segment from the
   * property names.
   * If pEndIndex == -1, then it uses all names from
   * pStartIndex through the end of the mPropertyNames array.
   * pEndIndex is exclusive, meaning that the name that
   * appears at that index is NOT included in the generated
   * path segment.
   *
   * @param pStartIndex index into #mPropertyNames
   * @param pEndIndex index into #mPropertyNames
   *
   * @return String
   */
  public String getPropertyPathSegment (int pStartIndex, int pEndIndex)
  {
    // No names, or a start index at or past the end, yields null rather than an empty string.
    if (mPropertyNames == null || mPropertyNames.length <= pStartIndex)
      return null;

    // An end of -1 or past the array means "through the last name"; otherwise an end at or before
    // the start yields null. With names {"a","b","c"}: (0,-1) gives "a.b.c", (1,3) gives "b.c",
    // (1,1) gives null.
    if (pEndIndex == -1 || pEndIndex > mPropertyNames.length)
      pEndIndex = mPropertyNames.length;
    else if (pEndIndex <= pStartIndex)
      return null;

    StringBuffer buf = new StringBuffer();

    // Every name but the last is followed by a period, so the result never ends with one.
    for (int i = pStartIndex; i < pEndIndex-1; i++)
    {
      buf.append (mPropertyNames[i]);
      buf.append ('.');
    }
    buf.append (mPropertyNames[pEndIndex-1]);

    return buf.toString();
  }

  //-------------------------------------

  /**
   * This method returns <code>pPath</code> with
   * <code>pPrependString</code> prepended (followed by a ".")
   * or if <code>pPath</code> is null, this method returns
   * <code>pPrependString</code>.
   * @param pPrependString
   * @param pPath
   * @return Prepended path
   */
  static String prependToPath (String pPrependString, String pPath)
  {
    // A null on either side returns the other side unchanged, so no stray period appears.
    // prependToPath("subject", "a.b") gives "subject.a.b".
    if (pPrependString == null)
      return pPath;
    else if (pPath == null)
      return pPrependString;
    else
      return pPrependString + '.' + pPath;
  }

  //-------------------------------------

  /**
   * This method returns <code>pPath</code> with
   * <code>pAppendString</code> appended (preceded by a ".")
   * or if <code>pPath</code> is null, this method returns
   * <code>pAppendString</code>.
   * @param pPath Base path
   * @param pAppendString String to append
   * @return Appended path
   */
  static String appendToPath (String pPath, String pAppendString)
  {
    if (pAppendString == null)
      return pPath;
    else if (pPath == null)
      return pAppendString;
    else
      return pPath + '.' + pAppendString;
  }

  //-------------------------------------

  /**
   * This method removes <code>pStartCount</code> leading and
   * <code>pEndCount</code> trailing components from
   * <code>pPath</code>; components are separated by a '.'.
   *
   * @param pStartCount Number of strings to remove from startpath
   * @param pEndCount Number of strings to remove from endpath
   * @param pPath source path
   * @return <code>pPath</code> minus components removed
   */
  static String removeFromPath (int pStartCount, int pEndCount, String pPath)
  {
    // pPath must be non-null whenever either count is positive. removeFromPath(1, 1, "a.b.c.d")
    // gives "b.c"; counts larger than the number of periods stop early and leave the last
    // remaining component.
    String path = pPath;
    int period;

    for (int i=0; i<pStartCount; i++)
    {
      period = path.indexOf ('.');
      // A period that is the last character would leave an empty path, so stripping stops there.
      if (period == -1 || period >= path.length()-1) break;
      path = path.substring (period+1);
    }
    for (int i=0; i<pEndCount; i++)
    {
      period = path.lastIndexOf ('.');
      if (period == -1) break;
      path = path.substring (0, period);
    }

    return path;
  }

  //-------------------------------------

  /**
   * This method is a convenience method for modifying the value
   * of a property of a RepositoryItem,
   * used by classes that implement {@link MutableExpression}.
   * If <code>pRepositoryItem</code> is transient, it is modified
   * directly; if not, the item is obtained for update from its
   * repository and saved after the modification.
   *
   * @param pRepositoryItem the item whose property should be modified.
   * @param pOperator the operator used to modify the value.
   * @param pModifierValue the value used in the modification.
   *
   * @exception ProcessException if there was an error.
   */
  void modifyValue (RepositoryItem pRepositoryItem, int pOperator,
                    Object pModifierValue)
    throws ProcessException
  {
    // Depending on whether pRepositoryItem is transient, we operate
    // on pRepositoryItem itself or on a copy obtained for update
    // from its repository.

    boolean transientItem = pRepositoryItem.isTransient();
    // A transient item is changed in place and never saved; a persistent one is fetched for update
    // and saved only if something changed.
    MutableRepositoryItem item;
    MutableRepository repository = null;

    if (transientItem)
      // Assignment is checked at run-time.
      item = (MutableRepositoryItem) pRepositoryItem;
    else
    {
      // Non-transient, so get the item for update from its repository.
      try
      {
        // The copy comes from the item's own repository, looked up by id and item descriptor name;
        // a null or non-mutable repository throws ProcessException.
        repository = getMutableRepository (pRepositoryItem.getRepository());
        item = repository.getItemForUpdate (pRepositoryItem.getRepositoryId(),
                        pRepositoryItem.getItemDescriptor().getItemDescriptorName());
      }
      catch (RepositoryException exc)
      {
        Object[] args = { pRepositoryItem.getRepositoryId() };
        throw new ProcessException (ResourceUtils.getMsgResource ("propertyExpressionCantGetItemForUpdate", MY_RESOURCE_NAME, sResourceBundle, args),
                                    exc);
      }
    }

    // Modify the value.
    boolean modified = modifyValueLoop (item, pOperator, pModifierValue, 0,
                                        getPropertyNames(), transientItem);

    // Save the item to the database, if necessary.
    if (modified && !transientItem)
    {
      // Runs only when the walk reports a change, so an unchanged item is never written.
      try
      {
        ProcessUtils.updateItem (item, repository);
      }
      catch (RepositoryException exc)
      {
        Object[] args = { item.getRepositoryId() };
        throw new ProcessException (ResourceUtils.getMsgResource ("propertyExpressionCantUpdateItem", MY_RESOURCE_NAME, sResourceBundle, args),
                                    exc);
      }
    }

    return;
  }

  //-------------------------------------

  /**
   * This recursive method does the dirty work of modifyValue() above.
   * Its basic argument is the {@link MutableRepositoryItem} to which the
   * propertyPathSegment applies; the propertyPathSegment is defined
   * by the pPropertyNames string array starting at index pPropertyIndex.
   * This method is used to modify the value of the properties of subitems
   * (MutableRepositoryItems owned by non-id properties of pItem).
   *
   * @param pItem
   * @param pOperator
   * @param pModifierValue
   * @param pPropertyIndex
   * @param pPropertyNames
   * @param pTransientItem
   *
   * @return true if the value of <code>pItem</code> was modified
   *
   * @exception ProcessException if there was an error.
   */
  boolean modifyValueLoop (MutableRepositoryItem pItem,
                           int pOperator, Object pModifierValue,
                           int pPropertyIndex, String[] pPropertyNames,
                           boolean pTransientItem)
    throws ProcessException
  {
    int propertyIndex = pPropertyIndex;
    // pPropertyIndex must be a valid index into pPropertyNames, so the array needs at least one
    // name.
    String propertyName = pPropertyNames[propertyIndex];
    RepositoryItemDescriptor subItemDescriptor = null;

    // Determine whether the property is valid.
    DynamicPropertyDescriptor propertyDescriptor;
    // The first name is checked against the item descriptor before anything is read, so an unknown
    // name fails with a message naming the property and the item.
    try
    { propertyDescriptor = pItem.getItemDescriptor().getPropertyDescriptor (propertyName); }
    catch (RepositoryException exc)
    { throw new ProcessException (exc); }

    if (propertyDescriptor == null)
    {
      Object[] args = { propertyName, pItem.getRepositoryId() };
      throw new ProcessException (ResourceUtils.getMsgResource ("propertyExpressionInvalidProperty",
                                                                MY_RESOURCE_NAME, sResourceBundle, args));
    }

    // Resolve the property path, until we find a subitem.
    Object bean = pItem;
    String beanPath = null;
    // The last name is the property that gets set; only the names before it are walked.
    int numBeanProperties = (pPropertyNames.length - 1);
    // Walks plain bean-valued properties one name at a time and stops at the last name or at the
    // first property whose descriptor names an item type. The cast assumes the descriptor is a
    // RepositoryPropertyDescriptor.
    while (propertyIndex < numBeanProperties &&
           ( (subItemDescriptor =
              ((RepositoryPropertyDescriptor)propertyDescriptor).getPropertyItemDescriptor())
              == null ) )
    {
      try
      {
        bean = DynamicBeans.getPropertyValue (bean, propertyName);
        beanPath = appendToPath (beanPath, propertyName);
      }
      catch (PropertyNotFoundException exc)
      {
        // We have already verified that the property is valid, so this
        // should not happen.
        throw new ProcessException (exc);
      }

      // A null intermediate bean ends the walk with an error; only item-typed properties get a
      // missing value created, further below.
      if (bean == null)
      {
        Object[] args = { beanPath, pItem.getRepositoryId() };
        throw new ProcessException (ResourceUtils.getMsgResource ("propertyExpressionBeanPathResolvedToNull",
                                                                  MY_RESOURCE_NAME, sResourceBundle, args));
      }

      // The value read turned out to be an item, so the rest of the path is applied to it by
      // recursion from the next name.
      if (bean instanceof RepositoryItem)
      {
        // Try to operate on the subitem.
        RepositoryItem item = (RepositoryItem) bean;
        MutableRepositoryItem subItem;
        MutableRepository repository = null;

        // Fetching depends on this item's own transient state, but saving below depends on
        // pTransientItem from the top-level item.
        if (pItem.isTransient())
        {
          // Keep the whole chain of subitems transient.
          // Assignment is checked at run-time.
          subItem = (MutableRepositoryItem) item;
        }
        else
        {
          // Get the item, for update, from the properties repository.
          try
          {
            repository = getMutableRepository (item.getRepository());
            subItem = repository.getItemForUpdate (item.getRepositoryId(),
                                                   item.getItemDescriptor().getItemDescriptorName());
          }
          catch (RepositoryException exc)
          {
            Object[] args = { item.getRepositoryId() };
            throw new ProcessException (ResourceUtils.getMsgResource ("propertyExpressionCantGetItemForUpdate", MY_RESOURCE_NAME, sResourceBundle, args), exc);
          }
        }

        // Modify the value.
        boolean modified =
          modifyValueLoop (subItem, pOperator, pModifierValue, propertyIndex+1,
                           pPropertyNames, pTransientItem);
        // The subitem is saved only when the nested call reports a change and the top-level item
        // is persistent.
        if (modified)
        {
          if (!pTransientItem)
          {
            // Save the item to the database.
            try
            {
              ProcessUtils.updateItem (subItem, repository);
            }
            catch (RepositoryException exc)
            {
              Object[] args = { subItem.getRepositoryId() };
              throw new ProcessException (ResourceUtils.getMsgResource ("propertyExpressionCantUpdateItem", MY_RESOURCE_NAME, sResourceBundle, args),
                                          exc);
            }
          }
        }
        return modified;
      }

      // Advance to the next property.
      propertyName = pPropertyNames[++propertyIndex];

    } // while-loop

    // Handle the base case of setting the value of a
    // non-ID property.
    if (propertyIndex == numBeanProperties)
    {
      // The descriptor now comes from the bean itself rather than the item descriptor, because the
      // bean reached by the walk need not be an item.
      try
      { propertyDescriptor = DynamicBeans.getPropertyDescriptor (bean, propertyName); }
      catch (IntrospectionException exc)
      { throw new ProcessException (exc); }

      // If we get here and description is null,
      // and the bean is a Map, then try to use
      // another technique to get the descriptor.
      if (propertyDescriptor == null && bean instanceof Map)
        propertyDescriptor = ExpressionUtils.getPropertyDescriptorForMapProperty
          (pItem, beanPath, propertyName);

      // A Map bean whose descriptor could not be found by introspection gets a second lookup
      // through ExpressionUtils; if both fail, the property is reported as invalid.
      if (propertyDescriptor == null)
      {
        Object[] args = { beanPath, pItem.getRepositoryId() };
        throw new ProcessException (ResourceUtils.getMsgResource ("propertyExpressionInvalidProperty", MY_RESOURCE_NAME, sResourceBundle, args));
      }

      return modifyValueBaseCase (bean, pOperator, pModifierValue,
                                  propertyName, propertyDescriptor);
    }

    // If we get here, we have not yet reached the end of the property
    // path, but we have found a subitem. So, we call ourselves to
    // operate on the next subitem in the property path.

    // Get the subitem, from the subitem's repository, if we can.
    RepositoryItem existingItem = (RepositoryItem)pItem.getPropertyValue (propertyName);
    // subItemDescriptor is non-null here, because the loop only exits before the last name when it
    // finds an item-typed property.
    MutableRepositoryItem subItem;
    MutableRepository repository = null;
    boolean newSubItem = false;

    // A missing subitem is created in the subitem type's repository and set on the parent before
    // recursing, so the rest of the path has somewhere to write.
    if (existingItem == null)
    {
      // Get a repository for creating
      // subitems; also, we need this below.
      try
      {
        // Create a subitem.
        repository = getMutableRepository (subItemDescriptor.getRepository());
        subItem = repository.createItem (subItemDescriptor.getItemDescriptorName());

        // Wire the subitem into the parent.
        pItem.setPropertyValue (propertyName, subItem);
        newSubItem = true;
      }
      catch (RepositoryException exc)
      {
        Object[] args = { subItemDescriptor.getItemDescriptorName() };
        throw new ProcessException (ResourceUtils.getMsgResource ("propertyExpressionCantCreateItem", MY_RESOURCE_NAME, sResourceBundle, args), exc);
      }
    }
    else
    {
      // An existing subitem of a transient parent is used as is, so the whole chain stays
      // transient.
      if (pItem.isTransient())
      {
        // Keep the whole chain of subitems transient.
        // Assignment is checked at run-time.
        subItem = (MutableRepositoryItem) existingItem;
      }
      else
      {
        // pItem is not transient so the value of this property
        // must be in the database, so get it, for update,
        // from its own repository.
        try
        {
          repository = getMutableRepository (subItemDescriptor.getRepository());
          subItem = repository.getItemForUpdate (existingItem.getRepositoryId(),
                                                 subItemDescriptor.getItemDescriptorName());
        }
        catch (RepositoryException exc)
        {
          Object[] args = { existingItem.getRepositoryId() };
          throw new ProcessException (ResourceUtils.getMsgResource ("propertyExpressionCantGetItemForUpdate", MY_RESOURCE_NAME, sResourceBundle, args), exc);
        }
      }
    }

    // Do on subItem the (non-subitem-valued) property stuff described by the
    // property path starting just to the right of propertyName.
    boolean modified =
      modifyValueLoop (subItem, pOperator, pModifierValue, propertyIndex+1,
                       pPropertyNames, pTransientItem);

    // A newly created subitem counts as a change even if the nested call changed nothing, so the
    // new item is still stored.
    modified = modified || newSubItem;

    // Both branches run only for a persistent top-level item; with a transient one a newly created
    // subitem is never added, only referenced from the parent.
    if (modified && !pTransientItem)
    {
      // Update or add the item.
      if (newSubItem)
      {
        // The subitem is added only after the recursion has set its properties, so it is stored
        // with those values.
        try
        { repository.addItem (subItem); }
        catch (RepositoryException exc)
        {
          Object[] args = { subItem.getRepositoryId() };
          throw new ProcessException (ResourceUtils.getMsgResource ("propertyExpressionCantAddItem", MY_RESOURCE_NAME, sResourceBundle, args), exc);
       }
      }
      else
      {
        try
        { ProcessUtils.updateItem (subItem, repository); }
        catch (RepositoryException exc)
        {
          Object[] args = { subItem.getRepositoryId() };
          throw new ProcessException (ResourceUtils.getMsgResource ("propertyExpressionCantUpdateItem", MY_RESOURCE_NAME, sResourceBundle, args), exc);
        }
      }
    }

    return modified;
  }

  //-------------------------------------

  /**
   * This method is a utility method used, by modifyValueLoop() above,
   * to modify a single property value (or a map entry) of a specified
   * bean (item or bean).
   *
   * @param pBean the bean whose property value is desired.
   * @param pOperator the operator used to modify the value.
   * @param pModifierValue the value used in the modification.
   * @param pPropertyName The name of the value to modify
   * @param pPropertyDescriptor Used to determine datatype of value
   *
   * @exception ProcessException if there was an error.
   *
   * @return true if modified
   */
  boolean modifyValueBaseCase (Object pBean, int pOperator, Object pModifierValue,
                               String pPropertyName,
                               DynamicPropertyDescriptor pPropertyDescriptor)
    throws ProcessException
  {
    // Get the current value and calculate the new value
    // to assign.
    Object value;
    // The current value is read first because the operator is applied to it.
    try
    { value = DynamicBeans.getPropertyValue (pBean, pPropertyName); }
    catch (PropertyNotFoundException exc)
    {
      Object[] args = { pPropertyName, pBean.toString() };
      throw new ProcessException (ResourceUtils.getMsgResource ("propertyExpressionInvalidProperty", MY_RESOURCE_NAME, sResourceBundle, args), exc);
    }

    // calculateModifiedValue returns the marker "__not_modified" when no change is needed; then
    // nothing is written and false tells callers to skip saving.
    Object newValue = ExpressionUtils.calculateModifiedValue
      (value, pModifierValue, pOperator, pPropertyDescriptor, getPropertyPath());

    // Marker value returned when nothing needs to be changed.
    if (newValue == "__not_modified")
      return false;

    // Assign the calculated value to the property.
    try
    { DynamicBeans.setPropertyValue (pBean, pPropertyName, newValue); }
    catch (PropertyNotFoundException exc)
    {
      Object[] args = { pPropertyName, pBean.toString() };
      throw new ProcessException (ResourceUtils.getMsgResource ("propertyExpressionInvalidProperty", MY_RESOURCE_NAME, sResourceBundle, args), exc);
    }

    // true means a value was written and the owning item needs saving.
    return true;
  }

  //-------------------------------------

  /**
   * Convenience method to access the MutableRepository portion of a repository.
   *
   * @param pRepository Get the MutableRepository feature of this object
   * @return {@link MutableRepository}
   *
   * @exception ProcessException if the repository is null or not mutable.
   */
  static MutableRepository getMutableRepository (Repository pRepository)
    throws ProcessException
  {
    if (pRepository == null || !(pRepository instanceof MutableRepository))
    {
      Object[] args = { "null" };
      throw new ProcessException (ResourceUtils.getMsgResource ("propertyExpressionInvalidRepository", MY_RESOURCE_NAME, sResourceBundle, args));
    }

    return (MutableRepository)pRepository;
  }

  //-------------------------------------

  /**
   * This method predicate returns true if pObject
   * is an instance of this class and equals(Object)
   * applied to the mPropertyPath returns true.
   * Two null mPropertyPath properties are treated as equivalent.
   * @param pObject Object to compare
   * @return true if pObject <b>equals</b> this
   */
  public boolean equals (Object pObject)
  {
    if (pObject == this)
      return true;
    // pObject must be an instance of this object's runtime class; two expressions whose paths are
    // both null count as equal.
    if (!(getClass().isInstance (pObject)))
      return false;

    PropertyExpression other = (PropertyExpression)pObject;

    String path = getPropertyPath();
    String otherPath = other.getPropertyPath();

    if (path == null && otherPath == null)
      return true;
    if (path == null || otherPath == null)
      return false;

    return path.equals (otherPath);
  }

  //-------------------------------------

  /**
   * This method returns a hashcode for this object.
   * It is formed from toString() and cached.
   * @return hashcode for this
   */
  public int hashCode ()
  {
    // -1 marks the hash as not yet computed; it is cached from toString, which the subclass builds
    // from the property path.
    if (mHashCode == -1)
      mHashCode = toString().hashCode();

    return mHashCode;
  }

  //-------------------------------------
}
