package atg.reporting.dataset;

import atg.service.registry.Descriptor;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *  This class is not intended for direct use in the application. This
 *  class is used to cover access of dataset descriptor information.
 *  <P>
 *
 **/

public class DatasetDescriptor
    implements DatasetConstants, Descriptor, Comparable, Serializable {
    /**
     *  Class version string
     */
    public static String CLASS_VERSION =
      "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/dataset/DatasetDescriptor.java#2 $$Change: 651448 $";

    /**
     *  Class members
     */
    String mPathID = null;
    /**
     * Both constructors set this equal to mPathID, so getInternalID and getID return the same
     * value unless a subclass changes it.
     */
    String mInternalID = null;
    Map mValueHashMap = null;
    Map mAcceptingMap = null;

    /**
     *  Constructor assigning the id and an empty value map.
     */
    public DatasetDescriptor( String pID ) {
        mPathID = pID;
        mInternalID = mPathID;
        mValueHashMap = new HashMap();
    }

    /**
     *
     * @param pDocument
     * @param pPath 
     */
    public DatasetDescriptor( Document pDocument, String pPath ) {
        // The value map has to be built first, because getValue("id") below reads from it.
        buildHash( pDocument );
        if( pPath == null ) {
            // With no path given, the id comes from the document's "id" element and stays null if
            // there is none.
            mPathID = getValue( "id" );
            mInternalID = mPathID;
        }
        else {
            mPathID = pPath;
            mInternalID = pPath;
        }
    }

    /**
     *  Get Key iterator for the hashtable
     *
     * @return Iterator
     */
    public Iterator getKeys() {
      Iterator iterator = null;

      // Both constructors create the map, so null is returned here only if a subclass clears it.
      if( mValueHashMap != null ) {
        Set set = mValueHashMap.keySet();
        iterator = set.iterator();
      }
      return iterator;
    }

    /**
     * @return String value of the desired key
    */
    public String getValue( String pKey ) {
      String value = null;

      if( mValueHashMap != null ) {
        value = (String)mValueHashMap.get( pKey );
      }
      return value;
    }
   
    /**
     *  Add the value to the hashmap for pKey
    */
    public void setValue( String pKey, String pValue ) {
      mValueHashMap.put( pKey, pValue ); 
    }
   
    /**
     * Return path name for the dataset.
     *
     * @return String id.
     */
    public String getID() {
        return mPathID;
    }

    /**
     * Return path name for the dataset.  Same as ID.
     *
     * @return String pathID
     */
    public String getInternalID() {
        return mInternalID;
    }

    /**
     * @return String
     */
    public String getDatasetID() {
        return mPathID;
    }

    /**
     * @return String display name, or the dataset id if none is set
     */
    public String getDatasetDisplayName() {
        String name = getValue( "display-name" );
        if ( name == null )
            name = getDatasetID();
        
        return name;
    }

    /**
     * @param pName 
     */
    public void setDatasetDisplayName( String pName ) {
        setValue( "display-name", pName );
    }

    /**
     * @return String
     */
    public String getDatasetDescription() {
        return getValue( "description" );
    }

    /**
     * @param pDescription 
     */
    public void setDatasetDescription( String pDescription ) {
        setValue( "description", pDescription );
    }

    /**
     *  Methods to construct accepted mapper contexts for this dataset.
     *
     * @param pMap
     */
    public void setAcceptingMap( Map pMap ) {
      mAcceptingMap = pMap;
    }

    /**
     *  Methods to construct accepted mapper contexts for this dataset.
     */
    public Map getAcceptingMap() {
      return mAcceptingMap;
    }

    /**
     *  Check if the given context exists in the map and return boolean.
     *
     * @param pContext
     * @param pValue
     * @return boolean 
     */
    public boolean isAccepting( String pContext, String pValue ) {
        // A null accepting map means no restriction, so every context and value is accepted.
        if( mAcceptingMap == null ) {
            return true;
        }

        // Values in the accepting map must be Vectors. An absent context rejects, and an empty
        // Vector accepts any value.
        Vector vector = (Vector)mAcceptingMap.get( pContext );

        if(vector != null) {
            return (vector.isEmpty() || vector.contains( pValue ));
        }
        else {
            return( false );
        }
    }

    /**
     * Method to return whether this dataset is a read-only one.
     *
     * @return boolean
     */
    public boolean isReadOnly() {
        // Only the presence of the key matters; its value is never checked.
        if( mAcceptingMap != null && mAcceptingMap.containsKey("read-only") ) {
            return( true );
        }
        else {
            return( false );
        }
    }
    
    /**
     * @return String
     */
    public String getDatasetType() {
        return getValue( "type" );
    }

    /**
     *  Collects the text of each child element of the registry-descriptor
     *  tags; the last descriptor in the document takes precedence.
     *
     * @param pDocument 
     */
    private void buildHash( Document pDocument )  {

        mValueHashMap = new HashMap();
        
        if( pDocument == null ) return;

        NodeList descTagNodes = pDocument.getElementsByTagName("registry-descriptor");

        if( descTagNodes != null ) {
            // Walks the descriptors from last to first. Since a name already stored is skipped,
            // the last descriptor in document order wins for each name.
            for( int i = descTagNodes.getLength() - 1; i >= 0; i-- ) {
                Node descTagNode = descTagNodes.item(i);
                NodeList nodes = descTagNode.getChildNodes();
                for( int j=0; j < nodes.getLength(); j++ ) {
                    Node node = nodes.item(j);
                    String nodeName = node.getNodeName();
                    if( (node.getNodeType() == Node.ELEMENT_NODE) && (!mValueHashMap.containsKey(nodeName)) ) {
                        NodeList textnodes = node.getChildNodes();
                        // An element with no text children maps to "". When text is split by other
                        // nodes, only the last text piece is kept.
                        String value = "";
                        for( int k=0; k < textnodes.getLength(); k++ ) {
                            Node textnode = textnodes.item(k);
                            if( textnode.getNodeType() == Node.TEXT_NODE ) {
                                value = textnode.getNodeValue();
                            }
                        }
                        mValueHashMap.put( nodeName, value );
                    }
                }
            }
        }
    }
   
    /**
     * Comparator for a dataset.
     * @param pObject 
     * @return int
     */
    public int compareTo(Object pObject) 
    {
        if( pObject != null && pObject instanceof DatasetDescriptor ) {
            DatasetDescriptor descriptor = (DatasetDescriptor)pObject;
            // Compared on upper-cased display names, which fall back to the dataset id. Null or a
            // non-descriptor always gives -1.
            return( getDatasetDisplayName().toUpperCase().compareTo(descriptor.getDatasetDisplayName().toUpperCase()) );
        }
        return -1;
    }

    /**
     * @return String
     */
    @Override
    public String toString() {
        return getDatasetDisplayName();
    }
}
