package atg.ui.process.expression;

import atg.beans.DynamicBeanInfo;
import atg.beans.DynamicPropertyDescriptor;
import atg.core.util.BeanUtils;
import atg.multisite.annotation.SiteId;
import atg.nucleus.ComponentState;
import atg.nucleus.ConfigurationException;
import atg.process.configuration.EventDescriptor;
import atg.process.configuration.EventRegistry;
import atg.repository.RepositoryItem;
import atg.repository.annotation.RepositoryItemProperty;

import java.beans.IntrospectionException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Set;

//------------------------------------------------------------------------------
// Class RepositoryItemExpressionContextExtension
//------------------------------------------------------------------------------

/**
 *  This class exists to add additional information about repository item properties
 *    that are found on the event class specified by an event choice expression.
 *    This information will cause the expression editor to coerce the property
 *    to a repository item of the repository and item type configured by the
 *    component named in the RepositoryItemProperty or SiteId annotation.
 *
 */

public class RepositoryItemExpressionContextExtension
  implements ProcessExpressionContextExtension
{
  //-------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/expression/RepositoryItemExpressionContextExtension.java#2 $$Change: 651448 $";


  //-------------------------------------
  // member variables
  //-------------------------------------

  ProcessExpressionContext mContext;

  //-------------------------------------
  // public methods
  //-------------------------------------

  /**
   *  This method examines the EventBeanDescriptor for the class specified by
   *    the event choice expression type and overrides the type for any
   *    RepositoryItemProperty or SiteId annotated properties.
   *
   */

  public DynamicBeanInfo modifyEventBeanInfo(DynamicBeanInfo pInfo,
                                             String pEventName)
  {
    // These descriptors are changed in place and pInfo itself is returned, so every change below
    // shows up in the caller's bean info.
    DynamicPropertyDescriptor[] propertyDescriptors = pInfo.getPropertyDescriptors();

    EventRegistry registry = mContext.getProcessClient().getProcessManagerConfiguration().getEventRegistry();
    EventDescriptor[] descriptors;
    // Keyed by JMS type, so pEventName is matched against each event's JMS type. If two registered
    // events share a JMS type, the later one in the registry wins.
    HashMap<String, EventDescriptor> eventDescriptorMap = new HashMap<String, EventDescriptor>();
    HashMap<String, DynamicPropertyDescriptor> propertyDescriptorMap = null;
    descriptors = registry.getEvents();
    for(EventDescriptor descriptor : descriptors) {
      eventDescriptorMap.put(descriptor.getJMSType(), descriptor);
    }
    // An unregistered event, or one with no message bean class, gets its bean info back unchanged,
    // and no class is loaded.
    if ((eventDescriptorMap.get(pEventName) == null) || (eventDescriptorMap.get(pEventName).getMessageBeanClassName() == null)) {
      return pInfo;
    }
    // Annotated properties that have no descriptor of that name in pInfo are skipped below.
    propertyDescriptorMap = new HashMap<String, DynamicPropertyDescriptor>();
    for(DynamicPropertyDescriptor descriptor : propertyDescriptors) {
      propertyDescriptorMap.put(descriptor.getName(), descriptor);
    }
    Set<String> repositoryItemPropertyNames;
    try {
      // A missing message bean class raises ClassNotFoundException before anything is changed.
      // pInfo then comes back untouched.
      repositoryItemPropertyNames = BeanUtils.getPropertiesWithAnnotation(Class.forName(eventDescriptorMap.get(pEventName).getMessageBeanClassName()), RepositoryItemProperty.class);
      if (repositoryItemPropertyNames != null) {
        for(String propertyName : repositoryItemPropertyNames) {
          RepositoryItemProperty repositoryItemAnnotation = (RepositoryItemProperty)BeanUtils.getAnnotation(Class.forName(eventDescriptorMap.get(pEventName).getMessageBeanClassName()), propertyName, RepositoryItemProperty.class);
          if (repositoryItemAnnotation == null)
            continue;
          if (repositoryItemAnnotation.configuration() != null) {
            // This property is a repository item property and is marked with RepositoryItemProperty
            // Therefore attempt to coerce the property so it can be edited with a repository item model browser choice
            mContext.getProjectModel().getComponentClient().setComponentActive(repositoryItemAnnotation.configuration(), true);
            // The named component is made active before its live state is read. A null live state
            // leaves the property as it is.
            ComponentState liveStateTemp = mContext.getProjectModel().getComponentClient().getLiveState(repositoryItemAnnotation.configuration());

            // See if we can coerce this to type repository item if possible
            if (liveStateTemp != null) {
              // Both repositoryName and itemType must be non-null before the property is touched.
              String repositoryName = (String)liveStateTemp.getProperty("repositoryName").getValue(null);
              String itemType = (String)liveStateTemp.getProperty("itemType").getValue(null);
              if ((repositoryName != null) && (itemType != null)) {
                // set the property descriptor type to repository item
                DynamicPropertyDescriptor propertyDescriptor = propertyDescriptorMap.get(propertyName);
                if (propertyDescriptor != null) {
                  // Only retyped when the current type cannot already hold a RepositoryItem, and
                  // "coerced" is set only then. A property typed as RepositoryItem or Object keeps
                  // its type but still gets the repository name and item type.
                  if (!propertyDescriptor.getPropertyType().isAssignableFrom(RepositoryItem.class)) {
                    propertyDescriptor.setPropertyType(RepositoryItem.class);
                    propertyDescriptor.setValue("coerced", new Boolean(true));
                  }
                  propertyDescriptor.setValue("foreignRepositoryName", repositoryName);
                  propertyDescriptor.setValue("repositoryItemType", itemType);
                }
              }
            }
          }
        }
      }

      Set<String> propertyNames;
      // This pass runs after the RepositoryItemProperty pass. A property carrying both annotations
      // therefore ends up with the values from its SiteId component.
      propertyNames = BeanUtils.getPropertiesWithAnnotation(Class.forName(eventDescriptorMap.get(pEventName).getMessageBeanClassName()), SiteId.class);
      if (propertyNames != null) {
        for(String propertyName : propertyNames) {
          SiteId siteAnnotation = (SiteId)BeanUtils.getAnnotation(Class.forName(eventDescriptorMap.get(pEventName).getMessageBeanClassName()), propertyName, SiteId.class);
          if (siteAnnotation == null)
            continue;

          if (siteAnnotation.value() != null) {
            // This property is a repository item property and is marked with SiteId
            // Therefore attempt to coerce the property so it can be edited with a repository item model browser choice
            mContext.getProjectModel().getComponentClient().setComponentActive(siteAnnotation.value(), true);
            ComponentState liveStateTemp = mContext.getProjectModel().getComponentClient().getLiveState(siteAnnotation.value());

            // See if we can coerce this to type repository item if possible
            if (liveStateTemp != null) {
              String repositoryName = (String)liveStateTemp.getProperty("repositoryName").getValue(null);
              String itemType = (String)liveStateTemp.getProperty("itemType").getValue(null);
              if ((repositoryName != null) && (itemType != null)) {
                // set the property descriptor type to repository item
                DynamicPropertyDescriptor propertyDescriptor = propertyDescriptorMap.get(propertyName);
                if (propertyDescriptor != null) {
                  // Unlike the pass above, a SiteId property is always retyped and marked coerced,
                  // whatever its current type.
                  propertyDescriptor.setPropertyType(RepositoryItem.class);
                  propertyDescriptor.setValue("foreignRepositoryName", repositoryName);
                  propertyDescriptor.setValue("repositoryItemType", itemType);
                  propertyDescriptor.setValue("coerced", new Boolean(true));
                }
              }
            }
          }
        }
      }
    } catch (IntrospectionException e) {
    } catch (atg.security.SecurityException e) {
    } catch (ClassNotFoundException e) {
    } catch (IOException e) {
    } catch (ConfigurationException e) {
    }
    // Any of the exceptions caught above ends processing early. Changes already made to earlier
    // properties stay in pInfo.
    return pInfo;
  }

  //-------------------------------------
  /**
   *  Called by editor when the context is available.
   **/

  public void setContext(ProcessExpressionContext pCtx)
  {
    mContext = pCtx;
  }

  //-------------------------------------
}

// EOF
