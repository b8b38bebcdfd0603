package atg.reporting.template;

import atg.nucleus.GenericService;
import atg.nucleus.PropertyValueParseException;
import atg.reporting.dataset.DatasetMapping;
import atg.reporting.dataset.DatasetValue;
import atg.service.registry.Descriptor;
import atg.service.registry.DocumentTranslator;
import atg.service.registry.SimpleDOMDescriptor;
import atg.service.registry.TranslationException;
import atg.service.scheduler.Schedule;
import atg.service.scheduler.SchedulePropertyValueParser;
import atg.xml.tools.DefaultXMLToolsFactory;
import atg.xml.tools.XMLToolsFactory;

import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Has no instance fields, so each translation builds its result only from the arguments passed in.
 */
public class ChartTemplateTranslator extends GenericService implements DocumentTranslator, TemplateConstants {

    public static String CLASS_VERSION =
	"$Id: //product/DSS/version/10.0.3/Java/atg/reporting/template/ChartTemplateTranslator.java#2 $$Change: 651448 $";

    //---------------------------------------------------------------------------

    public static final String TIMEKEY = "timekey";

    //---------------------------------------------------------------------------

    protected static XMLToolsFactory sToolsFactory = DefaultXMLToolsFactory.getInstance();

    //---------------------------------------------------------------------------

    public Object fromDocument (Document pDocument, Object pContext) throws TranslationException {

	if (pDocument != null) {
	    Element chartTemplateElement = pDocument.getDocumentElement();
	    // getNodeName returns the tag as written, so a root with any other name is rejected before
	    // anything is built.
	    if (!"chart-template".equals(chartTemplateElement.getNodeName()))
		throw new TranslationException("No <chart-template> tag");

	    // getChildElement searches all descendants, so this takes the first <registry-descriptor>
	    // anywhere under the root, and the text of its <type> chooses the template class.
	    Element descriptor = getChildElement(chartTemplateElement, "registry-descriptor");
	    String templateType = getElementValue(descriptor, "type");
	    if (templateType.equals("chartTemplate")) {
		ChartTemplate template = new ChartTemplate();
		// Sections are found at any depth in document order. Each one is recorded as a viewed
		// SectionNode before its contents are read, so even a section with an unknown name is
		// marked viewed. A section without a name attribute also gets a node, because DOM
		// getAttribute returns an empty string for a missing attribute.
		NodeList sections = chartTemplateElement.getElementsByTagName("section");
		for (int i=0; i < sections.getLength(); i++) {
		    Element e = (Element)sections.item(i);
		    if (e != null) {
			String name = e.getAttribute("name");
			if (name != null) {
			    SectionNode sectionNode = new SectionNode(name);
			    sectionNode.setHasBeenViewed(true);
			    template.addSectionNode(sectionNode);
			    if (name.equals("TypeEditor")) {
				template.setChartType(getElementValue(e, "type"));
			    }
			    else if (name.equals("ValuesEditor")) {
				name = e.getAttribute("expanded");
				if (name.equals("true"))
				    template.setExpanded(true);
				NodeList values = e.getElementsByTagName("value");
				// Each <value> is stored at its position j, so document order fixes the order of
				// the template's values; label and filter-expression come back as null when
				// absent.
				for (int j=0; j < values.getLength(); j++) {
				    Element e2 = (Element)values.item(j);
				    if (e2 != null) {
					DatasetValue datasetValue = new DatasetValue(
						getElementValue(e2, "dataset"),
						getElementValue(e2, "mapping"),
						getElementValue(e2, "function"),
						getElementValue(e2, "label"));
					datasetValue.setFilterExpression(getElementValue(e2, "filter-expression"));
			    		template.setValue(j, datasetValue);
				    }
				}
			    }
			    else if (name.equals("TimeEditor")) {
				// The first <enabled> under the section gives the flag, and only the exact text
				// true turns it on.
				String enabled = getElementValue(e, "enabled");
				template.setEnabled(enabled.equals("true"));

				NodeList values = e.getElementsByTagName("value");
				// A TimeEditor section can hold a frequency value and a time-period value in
				// either order; a value with any other type attribute is ignored.
				for (int j=0; j < values.getLength(); j++) {
				    Element e2 = (Element)values.item(j);
				    if (e2 != null) {
					String type = e2.getAttribute("type");
					if (type.equals("time-period")) {
					    String timePeriod = getElementValue(e2, "name");
					    if (timePeriod != null) {
					        TimePeriod time = new TimePeriod(timePeriod);
						// field and amount are parsed as decimal integers from their text; for
						// example <field>5</field> gives 5.
						Integer field = new Integer(getElementValue(e2, "field"));
						time.setField(field);
						Integer amount = new Integer(getElementValue(e2, "amount"));
						time.setAmount(amount);
						// An absent <type> element defaults to 1, so a value written without one
						// gets setType(1).
						String temp = getElementValue(e2, "type");
						if (temp == null)
						    temp = "1";
						amount = new Integer(temp);
						time.setType(amount);
						time.setDefaultFunction(getElementValue(e2, "default-function"));

						if (time.isCustom()) {
						    String fromTime = getElementValue(e2, "from-time");
						    if (fromTime != null) {
							Long longTime = new Long(fromTime);
							Timestamp timestamp = new Timestamp(longTime.longValue());
						        time.setFromTime(timestamp);
						    }
						    String toTime = getElementValue(e2, "to-time");
						    if (toTime != null) {
							Long longTime = new Long(toTime);
							Timestamp timestamp = new Timestamp(longTime.longValue());
						        time.setToTime(timestamp);
						    }
						}

						template.setTimePeriod(time);
					    }
					}
					else if (type.equals("frequency")) {
					    Frequency frequency = new Frequency(getElementValue(e2, "name"));

					    // The <schedule> text, as written by scheduleString, is handed to
					    // SchedulePropertyValueParser with the default locale.
					    String elementValue = getElementValue(e2, "schedule");
					    SchedulePropertyValueParser parser = new SchedulePropertyValueParser();
					    Schedule schedule = null;
					    try {
						schedule = (Schedule)parser.parsePropertyValue(elementValue, null, Locale.getDefault());
					    } catch (PropertyValueParseException pvpe) {
						pvpe.printStackTrace();
					    }
					    frequency.setSchedule(schedule);
					    template.setFrequency(frequency);
					}
				    }
				}
			    }
			    else if (name.equals("AxisEditor")) {
				NodeList values = e.getElementsByTagName("value");
				// Axis items are rebuilt according to the type attribute of each <value>, which is
				// one of the three forms createList writes, and placed at index j so their order
				// matches the document.
				for (int j=0; j < values.getLength(); j++) {
				    Element e2 = (Element)values.item(j);
				    if (e2 != null) {
					String type = e2.getAttribute("type");
					if (type.equals("time-value")) {
					    // TimeValue needs numeric <field> and <amount> text; function, mapping and
					    // mapper are taken as written, or passed as null when absent.
					    TimeValue time = new TimeValue(getElementValue(e2, "name"));
					    Integer field = new Integer(getElementValue(e2, "field"));
					    time.setField(field);
					    Integer amount = new Integer(getElementValue(e2, "amount"));
					    time.setAmount(amount);
					    time.setFunction(getElementValue(e2, "function"));
					    time.setMapping(getElementValue(e2, "mapping"));
					    time.setMapper(getElementValue(e2, "mapper"));
					    template.setAxisItem(j, time);
					}
					else if (type.equals("mapping")) {
					    // The constructor gets the dataset, the text of the <type> child element
					    // and the property; id and mapper are passed as null when missing.
					    DatasetMapping mapping = new DatasetMapping(getElementValue(e2, "dataset"), getElementValue(e2, "type"), getElementValue(e2, "property"));
					    mapping.setID(getElementValue(e2, "id"));
					    mapping.setMapperName(getElementValue(e2, "mapper"));

					    String timekey = e2.getAttribute("type");
					    if (timekey != null)
						mapping.setIsTimeKey(timekey.equals(TIMEKEY));

					    String topN = getElementValue(e2, "top-n");
					    if (topN != null) {
						Integer amount = new Integer(topN);
					        mapping.setTopN(amount);
					    }

					    template.setAxisItem(j, mapping);
					}
					else if (type.equals("custom")) {
					   // A custom item is just a label and a filter expression, and either may be
					   // null.
					   CustomItem item = new CustomItem(getElementValue(e2, "label"), getElementValue(e2, "filter-expression"));
					   template.setAxisItem(j, item);
					}
				    }
				}
			    }
			    else if (name.equals("LegendEditor")) {
				NodeList values = e.getElementsByTagName("value");
				// The legend section uses the same three value forms as the axis section but
				// stores them through setLegendItem.
				for (int j=0; j < values.getLength(); j++) {
				    Element e2 = (Element)values.item(j);
				    if (e2 != null) {
					String type = e2.getAttribute("type");
					if (type.equals("time-value")) {
					    TimeValue time = new TimeValue(getElementValue(e2, "name"));
					    Integer field = new Integer(getElementValue(e2, "field"));
					    time.setField(field);
					    Integer amount = new Integer(getElementValue(e2, "amount"));
					    time.setAmount(amount);
					    time.setFunction(getElementValue(e2, "function"));
					    time.setMapping(getElementValue(e2, "mapping"));
					    time.setMapper(getElementValue(e2, "mapper"));
					    template.setLegendItem(j, time);
					}
					else if (type.equals("mapping")) {
					    DatasetMapping mapping = new DatasetMapping(getElementValue(e2, "dataset"), getElementValue(e2, "type"), getElementValue(e2, "property"));
					    mapping.setID(getElementValue(e2, "id"));
					    mapping.setMapperName(getElementValue(e2, "mapper"));

					    String timekey = e2.getAttribute("type");
					    if (timekey != null)
						mapping.setIsTimeKey(timekey.equals(TIMEKEY));

					    String topN = getElementValue(e2, "top-n");
					    if (topN != null) {
						Integer amount = new Integer(topN);
					        mapping.setTopN(amount);
					    }

					    template.setLegendItem(j, mapping);
					}
					else if (type.equals("custom")) {
					   CustomItem item = new CustomItem(getElementValue(e2, "label"), getElementValue(e2, "filter-expression"));
					   template.setLegendItem(j, item);
					}
				    }
				}
			    }
			    else if (name.equals("TitleEditor"))
				template.setTitle(getElementValue(e, "title"));
			    else if (name.equals("GenerateEditor"))
				template.setGenerateViewed(true);
			}
		    }
		}
		// A section that appears twice is processed twice, so a later TitleEditor, for example,
		// replaces the title set by an earlier one.
		return template;
	    }
	    else if (templateType.equals("collageTemplate")) {
		// For a collage, reading restores only the viewed sections, the enabled flag and a
		// frequency.
		CollageTemplate collage = new CollageTemplate();
		NodeList sections = chartTemplateElement.getElementsByTagName("section");
		for (int i=0; i < sections.getLength(); i++) {
		    Element e = (Element)sections.item(i);
		    if (e != null) {
			String name = e.getAttribute("name");
			if (name != null) {
			    SectionNode sectionNode = new SectionNode(name);
			    sectionNode.setHasBeenViewed(true);
			    collage.addSectionNode(sectionNode);
			    if (name.equals("CollageEditor")) {
				// Nothing is read from this section
			    }
			    else if (name.equals("TimeEditor")) {
				String enabled = getElementValue(e, "enabled");
				collage.setEnabled(enabled.equals("true"));

				NodeList values = e.getElementsByTagName("value");
				for (int j=0; j < values.getLength(); j++) {
				    Element e2 = (Element)values.item(j);
				    if (e2 != null) {
					String type = e2.getAttribute("type");
					// Only frequency values are used for a collage; a time-period value here is
					// skipped.
					if (type.equals("frequency")) {
					    Frequency frequency = new Frequency(getElementValue(e2, "name"));

					    String elementValue = getElementValue(e2, "schedule");
					    SchedulePropertyValueParser parser = new SchedulePropertyValueParser();
					    Schedule schedule = null;
					    try {
						schedule = (Schedule)parser.parsePropertyValue(elementValue, null, Locale.getDefault());
					    } catch (PropertyValueParseException pvpe) {
						pvpe.printStackTrace();
					    }
					    frequency.setSchedule(schedule);
					    collage.setFrequency(frequency);
					}
				    }
				}
			    }
			}
		    }
		}
		return collage;
	    }
	}

        // This point is reached for a null document, or for a descriptor type that is neither
        // chartTemplate nor collageTemplate, and the caller gets null.
        return null;
    }

    //---------------------------------------------------------------------------

    /**
     * Write information to the document.
     */
    public void toDocument (Object pObject, Document pDocument, Object pContext) throws TranslationException {

	Node node;
	Element element = null, e = null;

	// A null object writes nothing, and an object of a class other than the three handled below
	// also leaves the document unchanged.
	if (pObject == null)
	    return;
	else if (pObject instanceof SimpleDOMDescriptor) {
	    // A bare descriptor produces a skeleton: the descriptor plus one empty section chosen by
	    // its type, TypeEditor for a chart or CollageEditor for a collage, and no section for any
	    // other type.
	    Element report = pDocument.createElement("chart-template");
	    element = createDescriptor(pDocument, (Descriptor)pObject);
	    report.appendChild(element);

	    // Reads back the <type> child that createDescriptor just built from the descriptor's type
	    // key.
	    String type = getElementValue(element, "type");
	    if (type.equals("chartTemplate")) {
		e = pDocument.createElement("section");
		e.setAttribute("name", "TypeEditor");
		report.appendChild(e);
	    }
	    else if (type.equals("collageTemplate")) {
		e = pDocument.createElement("section");
		e.setAttribute("name", "CollageEditor");
		report.appendChild(e);
	    }

	    // The root is attached only after it is filled; pDocument must not already have a document
	    // element, since DOM allows only one.
	    pDocument.appendChild(report);
	}
	else if (pObject instanceof ChartTemplate) {
	    ChartTemplate chartTemplate = (ChartTemplate)pObject;
	    Element root = pDocument.createElement("chart-template");

	    // The descriptor is rebuilt from the template's own descriptor. Its title, enabled and
	    // schedule elements are then replaced with the template's current state, so the descriptor
	    // carries the latest values.
	    element = createDescriptor(pDocument, chartTemplate.getTemplateDescriptor());
 
	    // Existing title elements are removed before the current title is appended, so a title
	    // cleared on the template does not linger in the descriptor.
	    NodeList children = element.getElementsByTagName("title");
	    if (children != null) {
		for (int i=0; i < children.getLength(); i++) {
		    element.removeChild(children.item(i));
		}
	    }
	    String templateTitle = chartTemplate.getTitle();
	    if (templateTitle != null) {
		Element title = pDocument.createElement("title");
		title.appendChild(pDocument.createTextNode(templateTitle));
		element.appendChild(title);
	    }

	    children = element.getElementsByTagName("enabled");
	    if (children != null) {
		for (int i=0; i < children.getLength(); i++) {
		    element.removeChild(children.item(i));
		}
	    }
	    // The enabled element is rewritten every time, as the text true or false.
	    boolean isEnabled = chartTemplate.getEnabled();
	    Element enabled = pDocument.createElement("enabled");
	    enabled.appendChild(pDocument.createTextNode(isEnabled ? "true" : "false"));
	    element.appendChild(enabled);

	    children = element.getElementsByTagName("schedule");
	    if (children != null) {
		for (int i=0; i < children.getLength(); i++) {
		    element.removeChild(children.item(i));
		}        
	    }
	    // A template has no schedule until a frequency is picked in its TimeEditor section (a new
	    // template saved at once); it is then written without one and so is not scheduled.
	    Schedule schedule = chartTemplate.getSchedule();
	    if (schedule != null) {
		Element scheduled = pDocument.createElement("schedule");
		scheduled.appendChild(pDocument.createTextNode(schedule.scheduleString()));
		element.appendChild(scheduled);
	    }

	    // The descriptor comes first under the root. The sections then follow in a fixed order:
	    // TypeEditor, ValuesEditor, TimeEditor, AxisEditor, LegendEditor, TitleEditor,
	    // GenerateEditor.
	    root.appendChild(element);

	    // TypeEditor is written unconditionally, while the sections after it depend on the
	    // template's state.
	    Element section = pDocument.createElement("section");
	    section.setAttribute("name", "TypeEditor");
	    element =  pDocument.createElement("type");
	    element.appendChild(pDocument.createTextNode(chartTemplate.getChartTypeName()));
	    section.appendChild(element);
	    root.appendChild(section);

	    List list = chartTemplate.getValues();
	    // ValuesEditor, with its expanded flag, is written only when there is at least one value.
	    // Null entries are skipped, and since fromDocument indexes by element order, values [A,
	    // null, B] are written as A, B and read back at positions 0 and 1.
	    if (list != null && list.size() > 0) {
	        element = pDocument.createElement("section");
		element.setAttribute("name", "ValuesEditor");
		element.setAttribute("expanded", chartTemplate.getExpanded() ? "true" : "false");
		Iterator iterator = list.iterator();
	        while (iterator.hasNext()) {
		    DatasetValue value = (DatasetValue)iterator.next();
	            if (value != null) {
		        Element e2 = pDocument.createElement("value");

		        Element e3 = pDocument.createElement("dataset");
		        e3.appendChild(pDocument.createTextNode(value.getDataset()));
		        e2.appendChild(e3);

		        e3 = pDocument.createElement("mapping");
		        e3.appendChild(pDocument.createTextNode(value.getMappingID()));
		        e2.appendChild(e3);

		        e3 = pDocument.createElement("function");
		        e3.appendChild(pDocument.createTextNode(value.getFunction()));
		        e2.appendChild(e3);

			// label and filter-expression are optional on output, matching the nulls fromDocument
			// produces when they are absent.
			if (value.getLabel() != null) {
		            e3 = pDocument.createElement("label");
		            e3.appendChild(pDocument.createTextNode(value.getLabel()));
		            e2.appendChild(e3);
			}

			if (value.getFilterExpression() != null) {
		            e3 = pDocument.createElement("filter-expression");
		            e3.appendChild(pDocument.createTextNode(value.getFilterExpression()));
		            e2.appendChild(e3);
			}

		        element.appendChild(e2);
		    }
		}
	        root.appendChild(element);
	    }

	    Frequency frequency = chartTemplate.getFrequency();
	    // The TimeEditor section depends on the frequency: a template with a time period but no
	    // frequency writes neither of them.
	    if (frequency != null) {
	        element = pDocument.createElement("section");
		element.setAttribute("name", "TimeEditor");

    	        e = pDocument.createElement("enabled");
	        e.appendChild(pDocument.createTextNode(chartTemplate.getEnabled() ? "true" : "false"));
	        element.appendChild(e);

	        // The frequency value is written before the time-period value, and fromDocument
	        // accepts them in either order.
	        e = pDocument.createElement("value");
    	        e.setAttribute("type", "frequency");

    	        node = pDocument.createElement("name");
	        node.appendChild(pDocument.createTextNode(frequency.getName()));
	        e.appendChild(node);

		// A frequency without a schedule is written with only its name, so on reading there is no
		// schedule text for the parser.
		if (frequency.getSchedule() != null) {
		    node = pDocument.createElement("schedule");
	            node.appendChild(pDocument.createTextNode(frequency.getSchedule().scheduleString()));
	            e.appendChild(node);
		}

	        element.appendChild(e);

	        // The time-period value element is added even when the template has no time period; it
	        // is then empty, and fromDocument skips it because it has no name.
	        e = pDocument.createElement("value");
    	        e.setAttribute("type", "time-period");

		TimePeriod timePeriod = chartTemplate.getTimePeriod();
		if (timePeriod != null) {
	            node = pDocument.createElement("name");
	            node.appendChild(pDocument.createTextNode(timePeriod.getName()));
	            e.appendChild(node);

	            node = pDocument.createElement("field");
		    // field, amount and type are written as decimal text, which fromDocument parses back
		    // with new Integer.
		    Integer field = new Integer(timePeriod.getField());
	            node.appendChild(pDocument.createTextNode(field.toString()));
	            e.appendChild(node);

	            node = pDocument.createElement("amount");
		    Integer amount = new Integer(timePeriod.getAmount());
	            node.appendChild(pDocument.createTextNode(amount.toString()));
	            e.appendChild(node);

	            node = pDocument.createElement("default-function");
	            node.appendChild(pDocument.createTextNode(timePeriod.getDefaultFunction()));
	            e.appendChild(node);

	            node = pDocument.createElement("type");
		    amount = new Integer(timePeriod.getType());
	            node.appendChild(pDocument.createTextNode(amount.toString()));
	            e.appendChild(node);

		    // The bounds are written only for a custom period, and only when set, as epoch
		    // milliseconds; a null bound simply has no element.
		    if (timePeriod.isCustom()) {
		        node = pDocument.createElement("from-time");
			Timestamp timestamp = timePeriod.getFromTime();
			if (timestamp != null) {
			    Long time = new Long(timestamp.getTime());
	                    node.appendChild(pDocument.createTextNode(time.toString()));
	                    e.appendChild(node);
			}

		        node = pDocument.createElement("to-time");
			timestamp = timePeriod.getToTime();
			if (timestamp != null) {
			    Long time = new Long(timestamp.getTime());
	                    node.appendChild(pDocument.createTextNode(time.toString()));
	                    e.appendChild(node);
			}
		    }
		}

                element.appendChild(e);
		root.appendChild(element);
	    }

	    // Axis and legend items go through createList, which picks each item's value form from its
	    // class.
	    list = chartTemplate.getAxisItems();
	    if (list != null && list.size() > 0) {
	        element = pDocument.createElement("section");
		element.setAttribute("name", "AxisEditor");
		createList(pDocument, element, list.iterator());
	        root.appendChild(element);
	    }

	    list = chartTemplate.getLegendItems();
	    if (list != null && list.size() > 0) {
	        element = pDocument.createElement("section");
		element.setAttribute("name", "LegendEditor");
		createList(pDocument, element, list.iterator());
	        root.appendChild(element);
	    }

	    // The title is written in its own section as well as in the descriptor; fromDocument reads
	    // it from this section.
	    String title = chartTemplate.getTitle();
	    if (title != null) {
	        section = pDocument.createElement("section");
		section.setAttribute("name", "TitleEditor");
		element =  pDocument.createElement("title");
		element.appendChild(pDocument.createTextNode(title));
		section.appendChild(element);
		root.appendChild(section);
	    }

	    // GenerateEditor carries no content; its presence alone sets generateViewed when the
	    // document is read.
	    if (chartTemplate.getGenerateViewed()) {
	        element = pDocument.createElement("section");
		element.setAttribute("name", "GenerateEditor");
		root.appendChild(element);
	    }

	    pDocument.appendChild(root);
	}
	else if (pObject instanceof CollageTemplate) {
	    CollageTemplate collage = (CollageTemplate)pObject;
	    Element root = pDocument.createElement("chart-template");

	    // For a collage, only the enabled element of the descriptor is refreshed from the collage.
	    element = createDescriptor(pDocument, collage.getTemplateDescriptor());

	    NodeList children = element.getElementsByTagName("enabled");
	    if (children != null) {
		for (int i=0; i < children.getLength(); i++) {
		    element.removeChild(children.item(i));
		}
	    }
	    boolean isEnabled = collage.getEnabled();
	    Element enabled = pDocument.createElement("enabled");
	    enabled.appendChild(pDocument.createTextNode(isEnabled ? "true" : "false"));
	    element.appendChild(enabled);

	    root.appendChild(element);

	    Element section = pDocument.createElement("section");
	    section.setAttribute("name", "CollageEditor");

	    // Each non-null template path becomes a <value><name> entry, and the CollageEditor section
	    // is written even when there are no paths.
	    List list = collage.getTemplates();
	    if (list != null && list.size() > 0) {
		Iterator iterator = list.iterator();
	        while (iterator.hasNext()) {
		    String path = (String)iterator.next();
		    if (path != null) {
	                Element value = pDocument.createElement("value");

	                e = pDocument.createElement("name");
	                e.appendChild(pDocument.createTextNode(path));
	                value.appendChild(e);

	                section.appendChild(value);
		    }
		}
	    }
	    root.appendChild(section);

	    // As for a chart, a collage writes TimeEditor only when it has a frequency, but it writes
	    // no time-period value.
	    Frequency frequency = collage.getFrequency();
	    if (frequency != null) {
	        element = pDocument.createElement("section");
		element.setAttribute("name", "TimeEditor");

    	        e = pDocument.createElement("enabled");
	        e.appendChild(pDocument.createTextNode(collage.getEnabled() ? "true" : "false"));
	        element.appendChild(e);

	        e = pDocument.createElement("value");
    	        e.setAttribute("type", "frequency");

    	        node = pDocument.createElement("name");
	        node.appendChild(pDocument.createTextNode(frequency.getName()));
	        e.appendChild(node);

		if (frequency.getSchedule() != null) {
		    node = pDocument.createElement("schedule");
	            node.appendChild(pDocument.createTextNode(frequency.getSchedule().scheduleString()));
	            e.appendChild(node);
		}

	        element.appendChild(e);

		root.appendChild(element);
	    }

	    if (collage.getGenerateViewed()) {
	        element = pDocument.createElement("section");
		element.setAttribute("name", "GenerateEditor");
		root.appendChild(element);
	    }

	    pDocument.appendChild(root);
	}
    }

    //---------------------------------------------------------------------------

    private String getElementValue(Element pParent, String pTagName) {
        // Returns the text of the first element named pTagName anywhere under pParent, or null if
        // there is none or it has no text child. With several text children the last one is kept;
        // for example <name>Daily</name> gives Daily and <name/> gives null.
        String value = null;
	Element element = getChildElement(pParent, pTagName);

	if (element != null) {
            NodeList textnodes = element.getChildNodes();
            for (int i=0; i < textnodes.getLength(); i++) {
                Node textnode = textnodes.item(i);
                // Other child nodes, such as nested elements or CDATA sections, are not TEXT_NODE
                // and are ignored.
                if (textnode.getNodeType() == textnode.TEXT_NODE)
            	    value = textnode.getNodeValue();
            }
	}

	return value;

    }

    //---------------------------------------------------------------------------

    private Element getChildElement(Element pParent, String pTagName) {

        Node node = null;
        // getElementsByTagName searches all descendants, not just direct children, so a nested
        // element with the same name is returned if it comes first in document order.
        NodeList nodes = pParent.getElementsByTagName(pTagName);

        // With no match the result is null, which getElementValue checks for.
        if (nodes.getLength() != 0)
            node = nodes.item(0);

        return (Element) node;
    }

    //---------------------------------------------------------------------------

    public void createList(Document pDocument, Element pElement, Iterator pIterator) {
	
	// Writes one <value> per item in iterator order, tagged with a type attribute of time-value,
	// mapping or custom that fromDocument uses to choose the class to rebuild. Null items and
	// items of other classes are skipped.
	Element e2 = null;

	while (pIterator.hasNext()) {
	Object object = pIterator.next();
	    if (object != null) {
	        if (object instanceof TimeValue) {
		    TimeValue timeValue = (TimeValue)object;
       	            Element e = pDocument.createElement("value");
	            e.setAttribute("type", "time-value");

		    e2 = pDocument.createElement("name");
		    e2.appendChild(pDocument.createTextNode(timeValue.getName()));
		    e.appendChild(e2);

		    e2 = pDocument.createElement("field");
		    // field and amount become decimal text; function, mapping and mapper are written
		    // unconditionally.
		    Integer field = new Integer(timeValue.getField());
		    e2.appendChild(pDocument.createTextNode(field.toString()));
		    e.appendChild(e2);

		    e2 = pDocument.createElement("amount");
		    Integer amount = new Integer(timeValue.getAmount());
		    e2.appendChild(pDocument.createTextNode(amount.toString()));
		    e.appendChild(e2);

		    e2 = pDocument.createElement("function");
		    e2.appendChild(pDocument.createTextNode(timeValue.getFunction()));
		    e.appendChild(e2);

		    e2 = pDocument.createElement("mapping");
		    e2.appendChild(pDocument.createTextNode(timeValue.getMapping()));
		    e.appendChild(e2);

		    e2 = pDocument.createElement("mapper");
		    e2.appendChild(pDocument.createTextNode(timeValue.getMapper()));
		    e.appendChild(e2);

		    pElement.appendChild(e);
		}
	        else if (object instanceof DatasetMapping) {
		    DatasetMapping mapping = (DatasetMapping)object;
		    if (mapping != null) {
	                Element e = pDocument.createElement("value");
	                e.setAttribute("type", "mapping");

			// dataset, property, id and mapper are written only when non-null, but type is written
			// unconditionally.
			String datasetName = mapping.getDatasetName();
			if (datasetName != null) {
		            e2 = pDocument.createElement("dataset");
		            e2.appendChild(pDocument.createTextNode(datasetName));
		            e.appendChild(e2);
			}

			e2 = pDocument.createElement("type");
			e2.appendChild(pDocument.createTextNode(mapping.getType()));
			e.appendChild(e2);

			String propertyName = mapping.getPropertyName();
			if (propertyName != null) {
		            e2 = pDocument.createElement("property");
		            e2.appendChild(pDocument.createTextNode(propertyName));
		            e.appendChild(e2);
		        }

			String idName = mapping.getID();
			if (idName != null) {
			    e2 = pDocument.createElement("id");
			    e2.appendChild(pDocument.createTextNode(idName));
			    e.appendChild(e2);
			}

			String mapperName = mapping.getMapperName();
			if (mapperName != null) {
			    e2 = pDocument.createElement("mapper");
			    e2.appendChild(pDocument.createTextNode(mapperName));
			    e.appendChild(e2);
			}

			// -1 marks a mapping without a top-N limit, so no top-n element is written; any other
			// value, including 0, is written, for example 10 becomes <top-n>10</top-n>.
			int topN = mapping.getTopN();
			if (topN != -1) {
			    e2 = pDocument.createElement("top-n");
			    Integer value = new Integer(topN);
			    e2.appendChild(pDocument.createTextNode(value.toString()));
			    e.appendChild(e2);
			}

		        pElement.appendChild(e);
		    }
		}
	        else if (object instanceof CustomItem) {
		    CustomItem item = (CustomItem)object;
       	            Element e = pDocument.createElement("value");
	            e.setAttribute("type", "custom");

		    // Both parts of a custom item are optional, and a custom item with neither is written
		    // as an empty value that reads back with two nulls.
		    if (item.getLabel() != null) {
		        e2 = pDocument.createElement("label");
		        e2.appendChild(pDocument.createTextNode(item.getLabel()));
		        e.appendChild(e2);
		    }

		    if (item.getFilterExpression() != null) {
		        e2 = pDocument.createElement("filter-expression");
		        e2.appendChild(pDocument.createTextNode(item.getFilterExpression()));
		        e.appendChild(e2);
		    }

	            pElement.appendChild(e);
		}
	    }
	}
    }

    //---------------------------------------------------------------------------

    public Element createDescriptor(Document pDocument, Descriptor pTemplateDescriptor) {

	// Each descriptor key becomes a child element named after the key, with its value as text, in
	// the descriptor's key order; keys with null values are left out. Each key must be a legal XML
	// element name, or createElement throws a DOMException.
	Element element = pDocument.createElement("registry-descriptor");

	Iterator iterator = pTemplateDescriptor.getKeys();
	while (iterator.hasNext()) {
	    String key = (String)iterator.next();
	    String value = (String)pTemplateDescriptor.getValue(key);
	    if (value != null) {
		Element descriptor = pDocument.createElement(key);
		descriptor.appendChild(pDocument.createTextNode(value));
		element.appendChild(descriptor);
	    }
	}

	return element;
    }

    //---------------------------------------------------------------------------

}
