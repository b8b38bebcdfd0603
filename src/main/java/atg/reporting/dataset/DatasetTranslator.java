package atg.reporting.dataset;

import atg.nucleus.GenericService;
import atg.service.registry.DocumentTranslator;
import atg.service.registry.MetaDocumentTranslator;
import atg.service.registry.Registry;
import atg.service.registry.RegistryException;
import atg.service.registry.TranslationException;

import java.io.Serializable;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Translator component for Dataset object.
 *
 **/
public class DatasetTranslator
    extends GenericService
    implements DatasetConstants, DocumentTranslator, Serializable {
    public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/dataset/DatasetTranslator.java#2 $$Change: 651448 $";
    Registry mMapperRegistry = null;
    MetaDocumentTranslator mMetaTranslator = null;

    //----------------------------------------------------------------------
    /**
     * Create a new dataset translator object
     */
    public DatasetTranslator() {
    }

    //----------------------------------------------------------------------
    /**
     * Create a new dataset translator object
     */
    public DatasetTranslator(Registry pMapperRegistry) {
        // The mapper registry is optional. Without it, fromDocument leaves the mapper-specific
        // data unset.
        mMapperRegistry = pMapperRegistry;
    }

    public void setMetaTranslator(MetaDocumentTranslator pTranslator) {
        mMetaTranslator = pTranslator;
    }

    public MetaDocumentTranslator getMetaTranslator() {
        return mMetaTranslator;
    }

    public void setMapperRegistry(Registry pRegistry) {
        mMapperRegistry = pRegistry;
    }

    public Registry getMapperRegistry() {
        return mMapperRegistry;
    }


    /**
     * Translate a Dataset object to a DOM Document.
     *
     * The document holds the registry descriptor
     * and the sampling criteria of the dataset.
     */
    public void toDocument(Object pObject, Document pDocument,
        Object pContext) throws TranslationException {
        // Objects that are not a Dataset are ignored, and the document is left unchanged.
        if (pObject instanceof Dataset) {

            Dataset dataset = (Dataset) pObject;
            Element element = pDocument.createElement("dataset");


            //----------------------------------------------------
            // Generate the registry descriptor node and
            // add to the document
            element.appendChild(makeDescriptor(dataset, pDocument));

            //----------------------------------------------------
            // Generate the sampling node and
            // add to the document
            element.appendChild(makeSampling(
                    dataset.getSamplingCriteria(), pDocument));

            // The element becomes the document root, so pDocument must not already have one; DOM
            // rejects a second document element.
            pDocument.appendChild(element);



        } // end: dataset
    } // end: toDocument

    /**
     * Translate a document to a Dataset
     */
    public Object fromDocument(Document pDocument, Object pContext)
        throws TranslationException {
        // The meta translator must be set. It parses the descriptor before the root tag is
        // checked.
        DatasetDescriptor descriptor = (DatasetDescriptor)
                mMetaTranslator.fromDocument(pDocument, null);

        //--------------------------------------------------
        // Construct the dataset instance to populate
        // from the parsing activity
        //--------------------------------------------------
        Dataset dataset = new Dataset(descriptor);

        Element datasetElement = pDocument.getDocumentElement();
        if (!"dataset".equals(datasetElement.getNodeName()))
            throw new TranslationException("No <dataset> tag");

        // getElementsByTagName searches all descendants, so this finds the <mapper> written inside
        // <registry-descriptor> by makeDescriptor. A missing tag gives a null mapper name.
        dataset.setMapperName(getElementValue(datasetElement, "mapper"));


        //---------------------------------------------------
        // parse the SamplingCriteria
        // apply them to the Dataset
        //---------------------------------------------------

        SamplingCriteria sampling = new SamplingCriteria();
        Element samplingElement = getChildElement(datasetElement, "sampling");

        // Without a <sampling> element, the dataset gets a SamplingCriteria with its default
        // values.
        if (samplingElement != null) {
            // Missing child tags set null fields. DatasetRecorder.validate() needs a non-null
            // filter and a numeric rate.
            sampling.setRate(getElementValue(samplingElement, "rate"));
            sampling.setFilter(getElementValue(samplingElement, "filter"));
            sampling.setUnits(getElementValue(samplingElement, "units"));

        }

        dataset.setSamplingCriteria(sampling);

        //-----------------------------------------------------
        // Set the mapper specific data on the dataset
        //-----------------------------------------------------

        if (mMapperRegistry != null) {
            try {
                Mapper mapper = (Mapper)
                        mMapperRegistry.getItem(dataset.getMapperName());
                if (mapper != null) {
                    // The mapper's path ID is overwritten with the registry name it was found
                    // under.
                    mapper.setPathID(dataset.getMapperName());
                    dataset.setMapperSpecificData(mapper);
                }
            } catch (RegistryException re) {
                // Registry failures are rethrown wrapped. A null lookup result just leaves the
                // mapper-specific data unset.
                throw new TranslationException(re);
            }
        }

        return dataset;
    } // end: fromDocument

    //----------------------------------------------------------------------
    /**
     *  Load the Dataset expiration info from a DOM
     *  <data-expiration> element
     **/
    private void loadExpirationData(Dataset pDataset, Element pElement) {
        if (pElement != null) {
            String period = getElementValue(pElement, "period");
            String schedule = getElementValue(pElement, "schedule");
            if (period != null) {
                // A period that is not a whole number throws NumberFormatException.
                Long value = new Long(period);
                pDataset.setDataExpirationPeriod(value.longValue());
            }

            // The schedule is set even when null, clearing any earlier value.
            pDataset.setExpirationSchedule(schedule);
        }
    }

    //----------------------------------------------------------------------
    /**
     * Extract the value within an element in the document
     *
     **/
    String getElementValue(Element pParent, String pTagName) {
        String value = null;

        if (pParent != null) {
            Element child = getChildElement(pParent, pTagName);
            if (child != null) {
                NodeList textNodes = child.getChildNodes();
                for (int i = 0; i < textNodes.getLength(); i++) {
                    Node node = textNodes.item(i);
                    // Only the first text node is used, trimmed. CDATA and comment nodes are
                    // skipped, and an element with no text node gives null.
                    if (node.getNodeType() == Node.TEXT_NODE) {
                        value = node.getNodeValue().trim();
                        break;
                    }
                }
            }
        }

        return value;
    }

    //----------------------------------------------------------------------
    /**
     * Find an element under a parent by name (the first matching element
     * if multiple elements have the same name).
     *
     * @param pParent The parent node.
     * @param pTagName The name of the element to find (a child of the parent)
     * @return The element if found, otherwise null
     **/
    Element getChildElement(Element pParent, String pTagName) {
        Node node = null;

        if (pParent != null) {
            // Matches descendants at any depth in document order, not only direct children.
            NodeList nodes = pParent.getElementsByTagName(pTagName);
            if (nodes.getLength() != 0)
                node = nodes.item(0);
        }

        // Null when no element matched or the parent is null.
        return (Element) node;
    }

    //----------------------------------------------------------------------
    /**
     * Generate a nested node with text body.
     **/
    Element makeNode(Document pDocument, String pTagName, String pValue) {
        Element element = pDocument.createElement(pTagName);
        element.appendChild(pDocument.createTextNode(pValue));
        return element;
    }

    Element makeSampling(SamplingCriteria pSamplingCriteria,
        Document pDocument) {
        Element node = pDocument.createElement("sampling");
        node.appendChild(makeNode(pDocument, "filter",
                pSamplingCriteria.getFilter()));
        node.appendChild(makeNode(pDocument, "units",
                pSamplingCriteria.getUnits()));
        node.appendChild(makeNode(pDocument, "rate",
                pSamplingCriteria.getRate()));

        return node;
    }


    /**
     * Generate a <data-expiration> node.
     **/
    Element makeExpirationData(Dataset pDataset, Document pDocument) {
        Element node = pDocument.createElement("data-expiration");
        // The period is written as decimal digits, which loadExpirationData reads back with Long.
        node.appendChild(makeNode(pDocument, "period",
                Long.toString(pDataset.getDataExpirationPeriod())));
        node.appendChild(makeNode(pDocument, "schedule",
                pDataset.getExpirationSchedule()));

        return node;
    }




    Element makeDescriptor(Dataset pDataset, Document pDocument) {
        Element node = pDocument.createElement("registry-descriptor");


        // The descriptor is changed in place, so the dataset keeps these values after translation.
        DatasetDescriptor descriptor = pDataset.getDescriptor();
        //------------------------------------------------------------------
        // force the true value for the Dataset ID, which is different than the
        // registry path ID
        //------------------------------------------------------------------
        descriptor.setValue("id", pDataset.getID());
        // The mapper key written here is what fromDocument reads back as the mapper name.
        descriptor.setValue("mapper", pDataset.getMapperName());
        descriptor.setValue("timekey", pDataset.hasTimeKey() ? "true" : "false");

        // One child element per descriptor key, in the order the descriptor returns them.
        for (Iterator iterator = descriptor.getKeys(); iterator.hasNext();) {
            String key = (String) iterator.next();
            node.appendChild(makeNode(pDocument, key, descriptor.getValue(key)));
        }

        return node;
    } // end: makeDescriptor()


} // end: class
