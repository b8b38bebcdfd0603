package atg.reporting.dataset;

import atg.adapter.composite.CompositeRepository;
import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.GSARepository;
import atg.adapter.gsa.Table;
import atg.adapter.secure.GenericSecuredRepository;
import atg.beans.DynamicBeanInfo;
import atg.beans.DynamicBeans;
import atg.beans.DynamicPropertyDescriptor;
import atg.nucleus.GenericService;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryWrapper;
import atg.service.dynamo.LangLicense;
import atg.service.registry.DocumentTranslator;
import atg.service.registry.MutableDescriptor;
import atg.service.registry.SimpleDOMDescriptor;
import atg.service.registry.TranslationException;

import java.beans.IntrospectionException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.sql.DataSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class is responsible for translating between an XML document and a 
 * Mapper component.  It can be thought of as a custom marshalling tool.  It is not, however,
 * a generic tool.  Use this translator only to convert between documents containing
 * database mapping definitions and mapper components.
 */

public class MapperTranslator extends GenericService 
  implements DatasetConstants, DocumentTranslator, Serializable
{
  //---------------------------------------------
  /** Class version string*/
  public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/dataset/MapperTranslator.java#2 $$Change: 651448 $";

  public static final int DEFAULT_MAX_DEPTH = 2;

  /**
   * The bundle is loaded at class initialisation. A missing key in it fails loading of the class.
   */
  protected static ResourceBundle sResourceBundle = 
    ResourceBundle.getBundle("atg.reporting.dataset.DatasetResources", 
                             LangLicense.getLicensedDefault());
  //---------------------------------------------
  //resource messages

  public static final String BEAN_WARNING = sResourceBundle.getString("beanWarnMsg");

  public static final String UNKNOWN_TAG_WARNING = sResourceBundle.getString("unknownTagWarning");

  public static final String NO_DOC_ERROR = sResourceBundle.getString("noDocErr");

  public static final String NO_MAPPER_TAG_ERROR = sResourceBundle.getString("noMapperTagErr");

  //---------------------------------------------
  /** Normally the translator will include all repository item properties.
    * Setting this value will attempt to limit the properties appropriately.
    */

  private boolean mIsFilteringProperties = false;

  public void setIsFilteringProperties(boolean pState)
  {
    mIsFilteringProperties = pState;
  }

  public boolean isFilteringProperties()
  {
    return mIsFilteringProperties;
  }

  private String mAttributeName = "reportable";

  /** Name of the attribute to filter on */

  public void setAttributeName(String pAttributeName)
  {
    mAttributeName = pAttributeName;
  }

  public String getAttributeName()
  {
    return mAttributeName;
  }

  private boolean mAttributeDefault = true;

  public void setAttributeDefault(boolean pDefault)
  {
    mAttributeDefault = pDefault;
  }

  public boolean getAttributeDefault()
  {
    return mAttributeDefault;
  }

//---------------------------------------------

  int mMaxDepth = DEFAULT_MAX_DEPTH;  //limit for nesting repository item sub-properties

  public void setMaxDepth(int pDepth)
  {
    mMaxDepth = pDepth;
  }

  public int getMaxDepth()
  {
    return mMaxDepth;
  }

  //---------------------------------------------
  /** Flag to enable multi-value tables to be supported.
    */
  private boolean mSupportMultiValued = true;
  
  /** Enable or disable multi-value table support ("reverse lookup").
    */
  void setIsSupportingMultiValued(boolean state)
  {
    mSupportMultiValued = state;
  }

  /** Determine if property tables will be auto-mapped
    */
  public boolean isSupportingMultiValued()
  {
    return mSupportMultiValued;
  }

  //---------------------------------------------
  /** DocumentTranslator method.  Uses an instance of a mapper to create an
    * Element describing a Mapper.
    *
    * @param pObject Should be an instance of a Mapper.  Otherwise the
    *   Document is left unchanged.
    * @param pDocument The output Document containing the translation.
    * @param pContext Optional context parameter.  If it is a String, it is taken
    *   as the name of the repository to use for the mapping; the first mapping's
    *   component name and the mapper's datasource are set from it.  If the context
    *   is null, this code simply puts together the document from the incoming
    *   Mapper definition.
    */

  public void toDocument(Object pObject, Document pDocument, Object pContext)
    throws TranslationException
  {
    if (pObject instanceof Mapper) {
      Mapper mapper = (Mapper) pObject;

      if (pContext != null)          
        verifyMapperInContext(mapper, pContext);    // see below

      // A read-only mapper writes a single "read-only" filter with no values instead of its
      // accepting data.
      Element element = pDocument.createElement ("mapper");

      //add mapper itemdescriptor
      element.appendChild(makeDescriptorElement(mapper, pDocument));

      //add input filter (allow a mapper to be read only)
      if (mapper.isReadOnly()) 
      {
        //use null to create a 'read-only' element
        element.appendChild(makeInputFilterElement("read-only", null, pDocument));
      }
      else
      {
        //add input filter for each context
        Map filterMap = mapper.getAcceptingData();
        if (filterMap != null) 
        {
          String context;
          Vector values;
          Iterator keys = filterMap.keySet().iterator();
          while (keys.hasNext()) 
          {
            context = (String) keys.next();
            values = (Vector) filterMap.get(context);
            element.appendChild(makeInputFilterElement(context, values, pDocument));
          }
        }
      }

      //add data listener
      if (mapper.getDataListenerName() != null)
        element.appendChild(makeNode(pDocument, "data-listener", 
                                     mapper.getDataListenerName()));

      //add database element
      element.appendChild(makeDatabaseElement(mapper, pDocument));

      // A DOM document holds one root element, so pDocument must not already have one.
      pDocument.appendChild(element);
    }
  }

  //---------------------------------------------
  public Object fromDocument(Document pDocument, Object pContext)
    throws TranslationException
  {
    //check for a null document
    if (pDocument == null)
      throw new TranslationException(NO_DOC_ERROR);

    //check for mapper node
    Element mapperElement = pDocument.getDocumentElement();
    // The document element must be named "mapper"; anything else is rejected.
    if ( !"mapper".equals(mapperElement.getNodeName()))
      throw new TranslationException(NO_MAPPER_TAG_ERROR);
    
    //create mapper object
    Element dbElement = getChildElement(mapperElement, "database");
    Mapper mapper = new Mapper(
      getElementValue(mapperElement, "id"),
      getElementValue(mapperElement, "display-name")
    );

    mapper.setDataListenerName(getElementValue(mapperElement, "data-listener"));

    addDatabaseElementInfo(mapperElement, dbElement, mapper);

    //add accepting data
    buildAcceptingData(mapperElement, mapper);
    
    //return the mapper
    return mapper;
  }

  //---------------------------------------------

  //Extract database element information:
  //  set transaction manager name
  //  set datasource name
  //  add mappings from the table elements, or, if there are none,
  //  from the mappings elements of the mapper
  
  private void addDatabaseElementInfo(Element pMapperElement, Element pDB, Mapper pMapper)
  {
    //add mappings if availble to hashmap
    Map mappings = new HashMap();    
    NodeList tableNodeList = null;

    if (pDB != null) {
      pMapper.setTransactionManager(getElementValue(pDB, "transaction-manager"));
      pMapper.setDataSource(getElementValue(pDB, "datasource"));
      tableNodeList = pDB.getElementsByTagName("table");
    }
    
    // Table elements take precedence. Free-standing mappings elements are read only when the
    // database element has no table, which mirrors makeDatabaseElement.
    if ((tableNodeList != null) && (tableNodeList.getLength() > 0))
    {
      for (int i=0; i < tableNodeList.getLength(); i++)
        addMappingsForTableElement(pMapper, (Element) tableNodeList.item(i), mappings);
    }
    else
    {
      NodeList mappingsNodeList = pMapperElement.getElementsByTagName("mappings");
      for (int i=0; i < mappingsNodeList.getLength(); i++)
      {
        NodeList mappingNodes = mappingsNodeList.item(i).getChildNodes();
        parseMappings(pMapper, null, mappingNodes, mappings);
      }
    }

    //add mapping array to mapper
    DatasetMapping[] mappingsArray = (DatasetMapping[]) 
      mappings.values().toArray((Object[])new DatasetMapping[mappings.size()]);

    // The mappings come out of a HashMap, so the array order is not document order. Elements that
    // share an id keep only the last one parsed.
    pMapper.setMappings(mappingsArray);
  }

  //---------------------------------------------
  private void addMappingsForTableElement(Mapper pMapper, Element pTable, Map pMappings)
  {
    String tableName = getElementValue(pTable, "name");
    // Mappings built from this table take this base table name. With several tables, the mapper's
    // base table ends up as the last one.
    pMapper.setBaseTableName(tableName);
    Element itemsElement = getChildElement(pTable, "mappings");
    if (itemsElement != null)
    {
      NodeList mappingsNodeList = itemsElement.getChildNodes();
      parseMappings(pMapper, tableName, mappingsNodeList, pMappings);
    }
  }

  //---------------------------------------------
  private void parseMappings(Mapper pMapper, String pBaseTableName, NodeList pMappingNodes, Map pMappings)  
  {
    //create a DatasetMapping object for each mapping tag in the nodelist
    Node node;
    for (int i=0; i < pMappingNodes.getLength(); i++)
    {
      node = pMappingNodes.item(i);
      if (node instanceof Element) 
      {
        DatasetMapping mapping = makeMappingFromElement(pMapper, (Element) node);
        if (mapping != null)
        {
          // The mapping is stored before expansion so that expandProperty sees its id and does not
          // create a second mapping under it.
          pMappings.put(mapping.getID(), mapping);

          //A repository item mapping is expanded into its properties, and an
          //additional mapping holding the repository item itself is added
          //under the same id prefixed with '_'.
          if (mapping.isReferenced()) 
          {
            // The placeholder id only triggers expansion. Its child mappings and the '_' mapping
            // are still added below.
            if (mapping.getID().equals("expanded_placeholder")) 
            {
              //the placeholder mapping itself is not kept
              pMappings.remove(mapping.getID());
            }

            expandRepositoryItemMapping(mapping, pMappings, pMapper);
            DatasetMapping repositoryMapping =
                new DatasetMapping(
                                   mapping.getDisplayName(),
                                   null,
                                   mapping.getTableName(),
                                   mapping.getColumnName(),
                                   "atg.repository.RepositoryItem",
                                   null
                                   );
            repositoryMapping.setMapperName(pMapper.getPathID());
            // The prefix is applied to whatever id the constructor assigned. Reusing the expanded
            // mapping's id unprefixed would overwrite it in the map.
            repositoryMapping.setID("_" + repositoryMapping.getID());
            repositoryMapping.setComponentName(mapping.getComponentName());
            repositoryMapping.setItemDescriptorName(mapping.getItemDescriptorName());
            repositoryMapping.setIsReferenced(mapping.isReferenced());
            repositoryMapping.setIsVisible(mapping.isVisible());
            pMappings.put(repositoryMapping.getID(), repositoryMapping);
          }  //end IS_REFERENCED processing
        }    //end if mapping != null
      }      //end if element
    }        //end for each mapping element
  }

  //---------------------------------------------
  private DatasetMapping makeMappingFromElement(Mapper pMapper, Element pElement)
  {
    DatasetMapping mapping =
      new DatasetMapping(
        getElementValue(pElement, "display-name"),
        null,
        pMapper.getBaseTableName(),
        getElementValue(pElement, "column"),
        getElementValue(pElement, "type"),
        getElementValue(pElement, "property"));
    mapping.setMapperName(pMapper.getPathID());

    String nodeName = pElement.getNodeName();
    // A timestamp mapping sets the mapper's time key column, and a later timestamp mapping
    // replaces it.
    if (nodeName.equals("timestamp-mapping")) 
    {
      mapping.setIsTimeKey(true);
      pMapper.setTimeKeyColumnName(mapping.getColumnName());
    }
    else if (nodeName.equals("dataset-mapping")) 
    {
      // A dataset mapping always becomes the key, with type String and property "datasetId",
      // whatever the element declared.
      mapping.setIsKey(true);
      pMapper.setIDColumnName(mapping.getColumnName());
      mapping.setType(String.class.getName());
      mapping.setPropertyName("datasetId");
    }
    else if (nodeName.equals("repository-item-mapping")) 
    {
      mapping.setComponentName(getElementValue(pElement, "component"));
      mapping.setItemDescriptorName(getElementValue(pElement, "item-descriptor"));
      mapping.setIsReferenced(true);
    }
    else if (!nodeName.equals("property-mapping")) 
    {
      if (isLoggingWarning())
        logWarning(UNKNOWN_TAG_WARNING);
      return null;
    }

    // Only the exact value "true" hides the mapping. Any other value leaves it visible.
    String hidden = pElement.getAttribute("hidden");
    if ((hidden != null) && (hidden.equals("true"))) 
      mapping.setIsVisible(false);  //equal true for hidden
    
    return mapping;
  }
  
  //---------------------------------------------
  private String getElementValue(Element pParent, String pTagName)
  {
    Element element;
    String value = null;
    if (pParent != null) 
    {
      // The value is the last text node, trimmed. The result is null when the element is absent or
      // holds no text.
      element = getChildElement(pParent, pTagName);
      if (element != null) 
      {
        NodeList textnodes = element.getChildNodes();
        for (int i=0; i < textnodes.getLength(); i++) 
        {
          Node textnode = textnodes.item(i);
          if (textnode.getNodeType() == Node.TEXT_NODE)
            value = textnode.getNodeValue().trim();
        }
      }
    }
    return value;
  }
  
  //---------------------------------------------
private Element getChildElement(Element pParent, String pTagName)
  {
    Node node = null;
    NodeList nodes;

    if (pParent != null)
    {
      // getElementsByTagName matches descendants at any depth, not only direct children. The first
      // match in document order is returned, or null if there is none.
      nodes = pParent.getElementsByTagName(pTagName);
      if (nodes.getLength() != 0)
        node = nodes.item(0);
    }
    return (Element) node;
  }
  
  //---------------------------------------------
  /**
   * Using the component and item descriptor provided in the mapping,
   * use the repositories to expand the mapping into all supported
   * (including nested) properties.
   */
  private synchronized void 
    expandRepositoryItemMapping(DatasetMapping pMapping, Map pMappings, Mapper pMapper)
  {
    RepositoryItemDescriptor descriptor = null;
    String repositoryName = pMapping.getComponentName();
    String itemDescriptorName = pMapping.getItemDescriptorName();
    
    // The named component is unwrapped in a fixed order: repository wrappers, then a secured
    // layer, then a composite's primary repository, then a secured layer again. Only a GSA
    // repository at the end can be expanded; anything else logs an error.
    Object object = resolveName(repositoryName);

    //go through the wrapped repository hierarchy until the GSA
    //repository is found.
    while (object instanceof RepositoryWrapper)
      object = ((RepositoryWrapper)object).getWrappedRepository();
    
    if (object instanceof GenericSecuredRepository)
      object = ((GenericSecuredRepository)object).getRepository();

    if (object instanceof CompositeRepository) {
      object = ((CompositeRepository)object).getDefaultItemDescriptor().
        getPrimaryItemDescriptor().getRepository();
    }
    
    if (object instanceof GenericSecuredRepository)
      object = ((GenericSecuredRepository)object).getRepository();
    
    if (object instanceof GSARepository)
    {
      GSARepository repository = (GSARepository)object;
      GSAItemDescriptor itemDescriptor = null;

      // With no item descriptor name, the repository's default descriptor is used. An unknown name
      // or a non-GSA descriptor silently skips expansion.
      if (itemDescriptorName == null) {
        itemDescriptor = (GSAItemDescriptor) repository.getDefaultItemDescriptor();
      }
      else
      {
        try {
          descriptor = repository.getItemDescriptor(itemDescriptorName);
        }
        catch (RepositoryException re) {
          return;
        }
        if (descriptor instanceof GSAItemDescriptor)
          itemDescriptor = (GSAItemDescriptor)descriptor;
      }

      if (itemDescriptor == null)
        return;

      // An explicit table name from the document is kept. Otherwise the item descriptor's primary
      // table becomes the base table.
      if (pMapper.getBaseTableName() == null) {
        Table table = itemDescriptor.getPrimaryTable();
        if (table != null) 
          pMapper.setBaseTableName(table.getName());
      }

      try {
        expandItemDescriptor(pMapping, itemDescriptor, pMappings, 0);
      }
      catch (RepositoryException e){
        if (isLoggingError())
          logError(e.toString());
      }
    }
    else if (isLoggingError())
      logError(sResourceBundle.getString("missingComponentErr") + 
                 pMapping.getComponentName());
  }

//---------------------------------------------------
  /**
   * Collect item descriptors from GSA
   * to not lose any sub-types
   */
  private void 
    buildItemDescriptorSubTypeList(GSAItemDescriptor pDescriptor, Vector pList)
  {
    if (pDescriptor == null)
      return;
    
    pList.addElement(pDescriptor);

    GSAItemDescriptor[] subTypes = (GSAItemDescriptor[])
      pDescriptor.getSubTypeDescriptors();
    
    for (int i=0; i < subTypes.length; i++)
      buildItemDescriptorSubTypeList(subTypes[i], pList);
  }
  
  //---------------------------------------------------
  /**
   * Recursively expands item descriptor into a nested group of
   * mappings.
   */
  private void 
    expandItemDescriptor(DatasetMapping pParent, GSAItemDescriptor pItemDescriptor, 
                         Map pMappings, int pDepth)
    throws RepositoryException
  {
    if (pItemDescriptor == null)
      return;
    
    // Depth starts at 0, so expansion runs for depths 0 through mMaxDepth. With the default of 2
    // that is three levels of item descriptors. A negative value expands nothing.
    if (pDepth > mMaxDepth)
      return;
    
    //put repository item descriptor(s) into vector in case
    //sub-types need to be processed as well.
    Vector itemDescriptors = new Vector();
    // The descriptor is added before its sub-types, depth first. Merging their bean infos means
    // properties defined only on a sub-type are mapped as well.
    buildItemDescriptorSubTypeList(pItemDescriptor, itemDescriptors);

    DynamicBeanInfo beanInfoArray[] = new DynamicBeanInfo[itemDescriptors.size()];
    itemDescriptors.copyInto(beanInfoArray);

    DynamicBeanInfo beanInfos = null;
    
    try { 
      beanInfos = DynamicBeans.mergeBeanInfo(beanInfoArray);
    }
    catch (IntrospectionException e) {
      if (isLoggingError())
        logError(e.toString());
    }
    
    // If merging fails, the error is logged and nothing under this descriptor is expanded.
    if (beanInfos == null) 
    {
      if (isLoggingWarning())
        logWarning(BEAN_WARNING);
      return;
    }

    DynamicPropertyDescriptor propDescs[] = beanInfos.getPropertyDescriptors();
    
    DatasetMapping mapping;
    for (int index=0; index < propDescs.length; index++)
    {
      if (propDescs[index] instanceof GSAPropertyDescriptor) 
      {
        GSAPropertyDescriptor descriptor = (GSAPropertyDescriptor) propDescs[index];
        // A null result also covers an id already present in pMappings. Duplicate ids are
        // therefore never expanded again, which, together with the depth limit, bounds recursion
        // through cyclic references.
        mapping = expandProperty(pParent, descriptor, pMappings);

        if (mapping != null) 
        {
          if (descriptor.isMultiValued())   //multi-value
          {   
            RepositoryItemDescriptor component = descriptor.getComponentItemDescriptor();
            if ((component != null) &&
                (component instanceof GSAItemDescriptor) &&
                (mapping.isVisible()))  //loop check
            {
              // The reference property is hidden once its target is expanded into child mappings.
              // The visibility test above it then stops the same multi-valued mapping from being
              // expanded twice.
              mapping.setIsVisible(false);
              expandItemDescriptor(mapping, (GSAItemDescriptor)component, pMappings, pDepth+1);
            }
          }
          else   //non-multi-value
          {
            try {
              DynamicBeanInfo beanInfo = descriptor.getPropertyBeanInfo();
              if ((beanInfo != null) && (beanInfo instanceof GSAItemDescriptor))
              {
                mapping.setIsVisible(false);
                expandItemDescriptor(mapping, (GSAItemDescriptor)beanInfo, pMappings, pDepth+1);
              }
            }
            catch (IntrospectionException e){}
          }
        }  //end if mapping != null
      }  //end if GSAPropertyDescriptor
    }  //end for each property
  }

  //---------------------------------------------------
private DatasetMapping 
  expandProperty(DatasetMapping pParent, GSAPropertyDescriptor pPropertyDescriptor, 
  Map pMappings)
  {
    DatasetMapping mapping = null;

    if (isPropertySupported(pPropertyDescriptor))
    {
      // Top-level children keep the bare property name, so they share the id space with the
      // document's own mappings. Nested ones are prefixed, e.g. parent id "address" and property
      // "city" give "address.city".
      String id = pPropertyDescriptor.getName();
      
      //nested properties get dotted id
      if (pParent.getParentMapping() != null)
        id = pParent.getID() + "." + id;
      
      // The first mapping stored under an id wins, and later properties with the same id are
      // skipped.
      if (doesMappingAlreadyExist(id, pMappings) == false)
      {
        String displayName = pPropertyDescriptor.getDisplayName();
        String tableName = null;
        
        Table table = pPropertyDescriptor.getTable();
        //properties without a table are not mapped
        if (table == null) 
          return null;
        
        tableName = table.getName();
        
        // Only the first column and the first data type are used. A property spread over several
        // columns maps to its first column only.
        String col = pPropertyDescriptor.getColumnNames()[0];
        String type = GSAPropertyDescriptor.
          getDataTypeClass(pPropertyDescriptor.getDataTypes()[0]).getName();
        
        mapping = new DatasetMapping(displayName, null, tableName, col, type);
        mapping.setMapperName(pParent.getMapperName());
        mapping.setID(id);
        mapping.setParentMapping(pParent);
        mapping.setIsVisible(!pPropertyDescriptor.isHidden());
        mapping.setPropertyDescriptor(pPropertyDescriptor);
        pMappings.put(mapping.getID(), mapping);
        
        out("==> New Mapping: " + displayName + " id: " + mapping.getID() + 
            " table: " + mapping.getTableName() + " col: " + mapping.getColumnName() +
            " type: " + mapping.getType());
        
        createJoinModel(pParent, mapping, pPropertyDescriptor);
        
        //enumerated data type
        if (pPropertyDescriptor.getDataTypes()[0] == 3)
        {
          // Data type code 3 is the one treated as enumerated here; it is also accepted by
          // isPropertySupported.
          mapping.setIsEnumerated(true);
          if(isLoggingDebug())
            debugEnums(mapping);
        }
      }
    }
    return mapping;
  }

  //---------------------------------------------------
  private void createJoinModel(DatasetMapping pParent,
                               DatasetMapping pMapping, 
                               GSAPropertyDescriptor pPropertyDescriptor)
  {
    Table table = pPropertyDescriptor.getTable();
    if (table == null) 
      return;

    //the last node will be the node tied to the current mapping's table (or column)
    MappingJoinNode endNode = new MappingJoinNode(table.getName(), 
                                                  table.getIdColumnNames()[0],
                                                  pPropertyDescriptor.getColumnNames()[0]);
    
    //append the join info from the item descriptor (from _item table to base table)
    GSAItemDescriptor itemDesc = (GSAItemDescriptor) pPropertyDescriptor.getItemDescriptor();
    // The join chain is built from the far end backwards: the node for this property's table comes
    // first, and each later step prepends a node. For a parent on table A, column c, and a
    // property in table B of an item descriptor whose primary table is P, the finished chain is
    // A.c -> P(id, id) -> B(id, column).
    MappingJoinNode root = buildJoinChain(itemDesc, endNode);
    
    //append linked parent
    root = linkParentChain(pParent, root); 
    
    // keep adding to linked chain if ITS parent was added
    if (((pParent.getParentMapping() == null) || (pParent.getJoinModel() == null)) && 
        (pParent.getColumnName() != null)) 
    {
      //normal join
      MappingJoinNode firstNode = new MappingJoinNode(pParent.getTableName(), null, 
                                                      pParent.getColumnName());
      // Only a top-level parent, or one without its own join model, adds its own table and column
      // as the head. A nested parent's path was already copied in by linkParentChain.
      root.insertBefore(firstNode);
      root = firstNode;
    }
    
    //do not add if it is the primary table
    if (root.getNext() == null)
      return;

    // A chain that is still a single node means the property lives on the table already being
    // read, so no join model is attached and the mapping is read directly.
    MappingJoinModel model = new MappingJoinModel(root);
    pMapping.setJoinModel(model);
  }
  //---------------------------------------------------
  private MappingJoinNode
    buildJoinChain(GSAItemDescriptor pItemDescriptor, MappingJoinNode pNode)
  {
    if (pItemDescriptor == null)
      return pNode;

    Table primaryTable = pItemDescriptor.getPrimaryTable();

    if (primaryTable == null) 
      return pNode;
    
    // Only the first id column of the primary table is used. A property already on the primary
    // table gets no extra node.
    String tableName = primaryTable.getName();

    //check primary table name
    if (tableName.equals(pNode.getTableName()))
      return pNode;

    String idColumn = primaryTable.getIdColumnNames()[0];
    MappingJoinNode newRoot = new MappingJoinNode(tableName, idColumn, idColumn);
    pNode.insertBefore(newRoot);
    return newRoot;
  }
  
  //---------------------------------------------------
  /**
   * If the current mapping has a parent here we will extend the linked list
   * based on the join model the parent had when it was created here.  If there 
   * is no parent then this will just return the given root.
   */
  MappingJoinNode linkParentChain (DatasetMapping pParent, MappingJoinNode pRoot)
  {
    //primary parents add no join nodes
    if (pParent.isPrimary()) 
      return pRoot;
    
    MappingJoinNode newRoot = pRoot;   //as we create new nodes, this tracks the head
    MappingJoinModel joinModel = pParent.getJoinModel();
    
    //A parent mapping that is not on the primary table needs join info
    //pointing to the primary table for this chained model to work.
    if (joinModel != null) 
    {
      // The parent's chain is walked from its last node back to its first, and each copy is
      // prepended. This keeps the original order: for a parent chain X -> Y and root R, the result
      // is X' -> Y' -> R.
      MappingJoinNode curPos = joinModel.getLastNode();
      //we traverse join model looking up data to use for building all new nodes
      while (curPos != null)
      {
        //copy each node instead of reusing it, since the links have to be
        //rebuilt for the new chain; traversing backwards, each copy becomes
        //the new head
        MappingJoinNode newNode = new MappingJoinNode(curPos);
        // Each node is copied rather than reused so the parent's own chain keeps its links
        // unchanged.
        newRoot.insertBefore(newNode);
        newRoot = newNode;
        
        //continue...step back in link chain
        curPos = curPos.getPrevious();
      }
    }
    return newRoot;
  }

  //---------------------------------------------------
  /**
   * Determines whether a property can be mapped, based on its data type,
   * whether it is queryable and, when filtering, its attribute value.
   */
  private boolean isPropertySupported(GSAPropertyDescriptor pDescriptor)
  {
    boolean isOkay = false;
    int type = pDescriptor.getDataTypes()[0];
    // Type codes 0 to 3 and 5 to 13 are accepted. Code 4 is never accepted, and codes 14 to 16
    // only when multi-value support is on.
    if (
        ( type == 0 ) ||
        ( type == 1 ) ||
        ( type == 3 ) ||
        ( type == 5 ) ||
        ( type == 2 ) ||
        ( type == 6 ) ||
        ( type == 7 ) ||
        ( type == 8 ) ||
        ( type == 9 ) ||
        ( type == 10 ) ||
        ( type == 11 ) ||
        ( type == 12 ) ||
        ( type == 13 )
        )
      isOkay = true;

    //multi-valued data types
    if (isSupportingMultiValued() &&
        (( type == 14 ) ||
         ( type == 16 ) ||
         ( type == 15 )))
      isOkay = true;

    // A property that is not queryable is always rejected, whatever its type or attribute.
    if (pDescriptor.isQueryable() == false)          //can we find it?
      isOkay = false;
    
    // Filtering can only narrow the result. A missing attribute falls back to mAttributeDefault,
    // and any value other than "true" rejects the property.
    if (isOkay && isFilteringProperties())
    {
      String attrValue = (String) pDescriptor.getValue(mAttributeName);
      if (attrValue == null) 
        isOkay = mAttributeDefault;
      else
        isOkay = attrValue.equals("true");
    }

    return isOkay;
  }

  //---------------------------------------------------
  private boolean doesMappingAlreadyExist(String pMappingID, Map pMappings)
  {
    return pMappings.containsKey(pMappingID);  //just feed the 'id'
  }

  //---------------------------------------------------
  /**
   * Separate building accepting data map from general mapper (db info)
   *
   * @param pElement The element from a mapper document that can
   *  contain accepting data.
   */
  private void
    buildAcceptingData(Element pElement, Mapper pMapper)
  {
    NodeList acceptingTagNodes;
    NodeList acceptingValueNodes;
    Element acceptingTagNode;
    String context;
    String value;
    Vector vector;
    Map acceptingMap = null;
    
    if (pElement != null)
    {
      //for each accepting tag, add the value node(s) that exist there
      //do that by adding them to a vector, which goes into a hashmap under
      //the context as a key (different vectors for different contexts)
      acceptingTagNodes = pElement.getElementsByTagName("input-filter");
      
      if (acceptingTagNodes != null)
      {
        //if any accepting data, create the map
        if (acceptingTagNodes.getLength() > 0)
          acceptingMap = new HashMap();

        // Filters are read last to first, so when several share a context, values of later filters
        // come first in that context's vector.
        for (int i=acceptingTagNodes.getLength()-1; i >= 0; i--)
        {
          acceptingTagNode = (Element) acceptingTagNodes.item(i);
          context = acceptingTagNode.getAttribute("context");
          if ((context == null) || (context.length() == 0))
            context = "context";  
          
          vector = (Vector) acceptingMap.get(context);
          if (vector == null) {
            vector = new Vector();
            acceptingMap.put(context, vector);
          }

          acceptingValueNodes = acceptingTagNode.getElementsByTagName("value");
          for (int j=0; j < acceptingValueNodes.getLength(); j++)
          {
            Node node = acceptingValueNodes.item(j);
            if (node.getNodeType() == Node.ELEMENT_NODE) 
            {
              NodeList textnodes = node.getChildNodes();
              // Values are not trimmed here, unlike getElementValue, and an empty value element
              // yields "".
              value = "";
              for (int k=0; k < textnodes.getLength(); k++) 
              {
                Node textnode = textnodes.item(k);
                if (textnode.getNodeType() == Node.TEXT_NODE)
                  value = textnode.getNodeValue();
              }
              vector.addElement(value);
            }//end if value node
          }//end for each value node
        }  //end for each Accepting Tag node
      }  //end if read any accepting data
      
      pMapper.setAcceptingData(acceptingMap);
    }  //end if pElement
  }

  //---------------------------------------------------
  private Element makeDescriptorElement(Mapper pMapper, Document pDocument)
  {
    Element node = pDocument.createElement ("registry-descriptor");
    MutableDescriptor descriptor = pMapper.getDescriptor();

    if (descriptor == null) {
      SimpleDOMDescriptor simpleDesc = new SimpleDOMDescriptor(pMapper.getPathID(), new HashMap());
      descriptor = simpleDesc;
      descriptor.setValue("display-name", pMapper.getDisplayName());
    }

    // The mapper's own descriptor is updated in place, so its "id" always equals the path id after
    // this call.
    descriptor.setValue("id", pMapper.getPathID());

    Iterator iterator = descriptor.getKeys();
    
    String key;
    while (iterator.hasNext()) 
    {
      key = (String) iterator.next();
      node.appendChild(makeNode(pDocument, key, descriptor.getValue(key)));
    }
    return node;
  }
  
  //---------------------------------------------------
  Element makeInputFilterElement(String pContext, Vector pValues, Document pDocument)
  {
    Element root = null;
    Element good;
    String value;
    
    if (pContext != null)
    {
      root = pDocument.createElement("input-filter");
      root.setAttribute("context", pContext);

      if (pValues != null)
      {
        for (int i=0; i < pValues.size(); i++) 
        {
          value = (String) pValues.get(i);
          if (value != null) 
          {
            good = makeNode(pDocument, "value", value);
            root.appendChild(good);
          }
        }
      }
    }
    return root;
  }

  //---------------------------------------------------
  Element makeDatabaseElement(Mapper pMapper, Document pDocument)
  {
    Element root = pDocument.createElement ("database");

    if (pMapper.getTransactionManager() != null)
      root.appendChild(makeNode(pDocument, "transaction-manager", pMapper.getTransactionManager()));

    if (pMapper.getDataSource() != null)
      root.appendChild(makeNode(pDocument, "datasource", pMapper.getDataSource()));

    // Without a base table, the mappings go directly under database. fromDocument reads that
    // layout through its fallback path.
    if (pMapper.getBaseTableName() != null)
      root.appendChild(makeTableElement(pMapper, pDocument));
    else
      makeMappingElements(pMapper, root, pDocument);

    return root;
  }

  //---------------------------------------------------
  Element makeTableElement(Mapper pMapper, Document pDocument)
  {
    Element root = pDocument.createElement("table");

    if (pMapper.getBaseTableName() != null)
      root.appendChild(makeNode(pDocument, "name", pMapper.getBaseTableName()));

    makeMappingElements(pMapper, root, pDocument);

    return root;
  }

  //---------------------------------------------------
  void makeMappingElements(Mapper pMapper, Element pRoot, Document pDocument)
  {
    DatasetMapping[] mappings = pMapper.getMappings();
    // Only primary mappings are written. Expanded child mappings are rebuilt from the repository
    // when the document is read back.
    Element root = pDocument.createElement("mappings");

    // only run primary mappings (do not re-create the complex nested structure)
    for (int i = 0; i < mappings.length; i++) 
      if (mappings[i].isPrimary())
        root.appendChild(makeMappingElement(mappings[i], pDocument));

    pRoot.appendChild(root);
  }

  //---------------------------------------------------
  Element makeMappingElement(DatasetMapping pMapping, Document pDocument)
  {
    String rootTag = "error";
    // The checks run in the same precedence as the tags are read: time key, then key, then
    // reference.
    if (pMapping.isTimeKey())
      rootTag = "timestamp-mapping";
    else if (pMapping.isKey())
      rootTag = "dataset-mapping";
    else if (pMapping.isReferenced())
      rootTag = "repository-item-mapping";
    else
      rootTag = "property-mapping";

    Element root = pDocument.createElement(rootTag);

    if (pMapping.getDisplayName() != null)
      root.appendChild(makeNode(pDocument, "display-name", pMapping.getDisplayName()));

    if (pMapping.getPropertyName() != null)
      root.appendChild(makeNode(pDocument, "property", pMapping.getPropertyName()));

    if (pMapping.getColumnName() != null)
      root.appendChild(makeNode(pDocument, "column", pMapping.getColumnName()));
    
    if (pMapping.getType() != null)
      root.appendChild(makeNode(pDocument, "type", pMapping.getType()));

    if (pMapping.getComponentName() != null)
      root.appendChild(makeNode(pDocument, "component", pMapping.getComponentName()));

    if (pMapping.getItemDescriptorName() != null)
      root.appendChild(makeNode(pDocument, "item-descriptor", pMapping.getItemDescriptorName()));

    //add attribute for hidden
    if (!pMapping.isVisible())
      root.setAttribute("hidden", "true");

    return root;
  }

  //---------------------------------------------------
  Element makeNode(Document pDocument, String pTagName, String pValue)
  {
    Element element = pDocument.createElement(pTagName);
    element.appendChild(pDocument.createTextNode(pValue));
    return element;
  }
  
  //---------------------------------------------------
  /**
   * Uses the context (the name of a repository) to set the component name
   * of the mapper's first mapping and the mapper's datasource.
   * If the datasource is set to 'error', the repository could not be
   * resolved to a GSA repository with a named datasource.
   */
  private void verifyMapperInContext(Mapper pMapper, Object pContext)
  {
    if (pContext instanceof String) 
    {
      String repName = (String) pContext;

      Object object = resolveName(repName);       //nuc method
      
      Repository rep = null;
      if ((object != null) && (object instanceof Repository))
        rep = (Repository) object;

      // "error" stays as the datasource name unless the repository resolves to a GSA repository
      // whose datasource is a Nucleus service. The result is then, for example, "dynamo:error".
      String dsName = "error";
      if (rep instanceof GenericService)
        repName = ((GenericService)rep).getAbsoluteName();
      
      if (rep instanceof GenericSecuredRepository)
        rep = ((GenericSecuredRepository)rep).getRepository();
      
      if (rep instanceof GSARepository) 
      {
        GSARepository r = (GSARepository)rep; 
        DataSource ds = r.getDataSource();
        if (ds instanceof GenericService)
          dsName = ((GenericService)ds).getAbsoluteName();
      }
      //the first mapping takes the resolved repository name
      DatasetMapping mapping = pMapper.getMappings()[0];
      // The mapper must already have at least one mapping. Only the first mapping takes the
      // resolved repository name.
      mapping.setComponentName(repName);
      pMapper.setDataSource("dynamo:" + dsName);
    }
  }
  
  //---------------------------------------------------
  private void debugEnums(DatasetMapping pMapping)
  {
    String tags[] = pMapping.getEnumeratedNames();
    
    for (int index=0; index < tags.length; index++)
    {
      out(" *Tag text: " + tags[index] + " is value " + 
          pMapping.getValueFromEnumeratedName(tags[index]));
    }
  }
  //---------------------------------------------------
  private void out(String pString)
  {
    if (isLoggingDebug()) 
      logDebug(pString);
  }
  //---------------------------------------------------
}
