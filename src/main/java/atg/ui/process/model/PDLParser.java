package atg.ui.process.model;

import atg.ui.common.DevApp;
import atg.ui.seqeditor.model.DocumentNodeParser;
import atg.ui.seqeditor.model.SequenceableNode;
import atg.ui.seqeditor.model.expression.ExpressionNode;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * This class understands how to build process model object from actions encoded
 * into an xml representation using PDL
 */
public class PDLParser implements DocumentNodeParser
{
	public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/model/PDLParser.java#2 $$Change: 651448 $";

	/**
	 * The process model object factory;
	 */
	private ProcessNodeFactory mFactory;

	/**
	 * The progress bar owner for chunking progress for longer build processes.
	 */
	private Object mProgressBarOwner;

	public PDLParser(ProcessNodeFactory pFactory, Object pProgressBarOwner) {
		mFactory = pFactory;
		mProgressBarOwner = pProgressBarOwner;
	}

	/**
	 * Converts an xml Document node element into a process model object that can
	 * be presented in a GUI. This method invokes more specific methods of this
	 * class.
	 * 
	 * @param pDocumentNode
	 *            the document node for conversion
	 * @param pParent
	 *            the parent (if one exists) of the process node that will
	 *            represent the specified document node
	 * @return the process model object that was created
	 */
	public SequenceableNode parseDocumentNode(Element pDocumentNode, SequenceableNode pParent) {

		SequenceableNode result = null;

		// Each element visited adds one step of progress.
		DevApp.incrementAppProgressBar(mProgressBarOwner, 1);

		// A null result drops the element and all its descendants, and those descendants are not
		// counted in the progress bar. Null comes from an unknown element, an attributes element
		// or an unparseable weight.
		result = doParseDocumentNode(pDocumentNode, pParent);
		//Iterate through children content

		if (result != null) {

			String nodeID = pDocumentNode.getAttribute("id");
			// DOM getAttribute returns "" for an absent attribute, so an element without an id
			// keeps the node's default id.
			if (nodeID.length() > 0) {
				result.setId(nodeID);
			}

			// The node joins its parent before its own children are parsed, so the tree is linked
			// top-down.
			if (pParent != null) {
				pParent.add(result);
			}

			// Expression nodes take their whole element content, and their descendants are never
			// turned into model nodes here. Their count is therefore added to the progress in a
			// single step.
			if (result instanceof ExpressionNode) {
				((ExpressionNode) result).parseWhenValidated(pDocumentNode);
				//Account for all descendant elements in the progress bar
				DevApp.incrementAppProgressBar(mProgressBarOwner,
						pDocumentNode.getElementsByTagName("*").getLength());

			} else {

				NodeList children = pDocumentNode.getChildNodes();

				for (int i = 0; i < children.getLength(); i++) {
					Node n = children.item(i);
					// Only elements are parsed. Text and comments, such as those PDLBuilder writes
					// for otherwise and weight nodes, are skipped.
					if (n.getNodeType() == Node.ELEMENT_NODE) {
						parseDocumentNode((Element) n, result);
					}
				}
			}

		}

		return result;
	}

	/** 
	 * Parses node data in an element node.
	 * 
	 * @param pElement The element that supplies the
	 * model object.
	 * @param pParent the parent model of the parsed element.
	 * @return the resulting process model object, or null for an unknown element.
	 */
	protected SequenceableNode doParseDocumentNode(Element pElement, SequenceableNode pParent) {

		SequenceableNode result = null;

		// Names are compared exactly and case-sensitively against the node name, prefix included.
		// Any other name yields null.
		String localName = pElement.getNodeName();

		if (localName.equals("condition")) {
			result = parseConditionElement(pElement, pParent);

		} else if (localName.equals("event")) {
			result = parseEventElement(pElement, pParent);

		} else if (localName.equals("action")) {
			result = parseActionElement(pElement, pParent);

		} else if (localName.equals("time")) {
			result = parseTimeElement(pElement, pParent);

		} else if (localName.equals("attributes")) {

			result = parseAttributesElement(pElement, pParent);

		} else if (localName.equals("jump")) {
			result = parseJumpElement(pElement, pParent);

		} else if (localName.equals("label")) {
			result = parseLabelElement(pElement, pParent);

		} else if (localName.equals("fork")) {
			result = parseForkElement(pElement, pParent);

		} else if (localName.equals("branch")) {
			result = parseBranchElement(pElement, pParent);

		} else if (localName.equals("otherwise-branch")) {
			result = parseOtherwiseBranchElement(pElement, pParent);

		} else if (localName.equals("stop")) {
			result = parseStopElement(pElement, pParent);

		} else if (localName.equals("segment")) {
			result = parseSegmentElement(pElement, pParent);

		} else if (localName.equals("process")) {
			result = parseProcessElement(pElement, pParent);
		}
		return result;
	}

	/**
	 * @return the process node factory used by this class to create.
	 */
	public ProcessNodeFactory getNodeFactory() {
		return mFactory;
	}

	/** 
	 * Parses node data in doc that is element node of type 'action'
	 * 
	 * @param pElement the element document that supplies the action model object.
	 * @param pParent the parent model of the parsed element.
	 * @return the resulting process model object.
	 */
	protected SequenceableNode parseActionElement(Element pElement, SequenceableNode pParent) {
		return mFactory.createActionNode();
	}

	/** 
	 * Parses node data in pElement that is element node of type 'attributes'
	 * 
	 * @param pElement The element document that supplies the attributes model
	 * object.
	 * @return always null; attributes elements are not represented in the model.
	 */
	protected SequenceableNode parseAttributesElement(Element pElement, SequenceableNode pParent) {
		return null;
	}

	/** 
	 * Parses node data in pElement that is element node of type 'branch'
	 * 
	 * @param pElement The element document that supplies the branch model
	 * object.
	 * @return the resulting process model object
	 */
	protected SequenceableNode parseBranchElement(Element pElement, SequenceableNode pParent) {
		// Any weight-type other than "fixed" gives a floating weight. An unparseable weight prints
		// the stack trace and returns null, which drops the branch.
		String weightString = pElement.getAttribute("weight");
		//If we found a weight, return the appropriate node
		if (weightString.length() > 0) {
			try {
				float weight = Float.parseFloat(weightString);
				boolean fixed = pElement.getAttribute("weight-type").equals("fixed");
				return mFactory.createRandomizedBranchNode(weight, fixed);
			} catch (NumberFormatException nfe) {
				nfe.printStackTrace();
			}
		} else {
			//Otherwise just return a default branch node
			return mFactory.createBranchNode();
		}

		return null;
	}

	/** 
	 * Parses node data in pElememt that is element node of type 'condition'
	 * 
	 * @param pElement The element document that supplies the condition model
	 * object.
	 * @return the resulting process model object
	 */
	protected SequenceableNode parseConditionElement(Element pElement, SequenceableNode pParent) {
		return mFactory.createConditionNode();
	}

	/** 
	 * Parses node data in pElement that is element node of type 'event'
	 * 
	 * @param pElement The element document that supplies the event model object.
	 * @return the resulting process model object
	 */
	protected SequenceableNode parseEventElement(Element pElement, SequenceableNode pParent) {
		// Boolean attributes count as true only for the exact string "true". An absent attribute
		// means false.
		boolean recurring = pElement.getAttribute("recurring").equals("true");
		return mFactory.createEventNode(recurring);
	}

	/**
	 * Parses node data in pElement that is element node of
	 * type 'fork'
	 * 
	 * @param pElement the	element document that supplies 
	 * the fork model object.
	 * @return the resulting fork node
	 */
	protected SequenceableNode parseForkElement(Element pElement, SequenceableNode pParent) {
		String exclusiveString = pElement.getAttribute("exclusive");
		boolean exclusive = exclusiveString.equals("true");
		String synchronizedString = pElement.getAttribute("synchronized");
		boolean synced = synchronizedString.equals("true");
		String randomizedString = pElement.getAttribute("randomized");
		boolean random = randomizedString.equals("true");

		return mFactory.createForkNode(exclusive, synced, random);
	}

	/** 
	 * Parses node data in pElement that is element node of type 'jump'
	 * 
	 * @param pElement The element document that supplies the jump model object.
	 * @return the resulting process model object.
	 */
	protected SequenceableNode parseJumpElement(Element pElement, SequenceableNode pParent) {
		// An absent target arrives as the empty string, not null.
		String jumpTarget = pElement.getAttribute("target");

		SequenceableNode result = mFactory.createJumpNode(jumpTarget);

		return result;
	}

	/** 
	 * Parses node data in pElement that is element node
	 * of type 'label'
	 * @param pElement The element document that supplies
	 * the label model
	 * object.
	 * @param pParent the parent model of the parsed element.
	 * @return the resulting process model object
	 */
	protected SequenceableNode parseLabelElement(Element pElement, SequenceableNode pParent) {
		return mFactory.createLabelNode();
	}

	/** 
	 * Parses node data in pElement that is element node of type 'otherwise-branch'
	 * 
	 * @param pElement The element document that supplies the model object.
	 * @return the resulting process model object
	 */
	protected SequenceableNode parseOtherwiseBranchElement(Element pElement, SequenceableNode pParent) {
		return mFactory.createOtherwiseBranch();
	}

	/** 
	 * Parses node data in doc element pElement of type 'process'
	 * 
	 * @param pElement the element document that holds the process model.
	 * @return the resulting process model object wrapped in a SequenceableNode.
	 */
	protected SequenceableNode parseProcessElement(Element pElement, SequenceableNode pParent) {
		//Compile process options
		String author = pElement.getAttribute("author");
		String enabled = pElement.getAttribute("enabled");
		boolean isEnabled = enabled.equals("true");

		String mtime = pElement.getAttribute("modification-time");
		// Absent or unparseable times default to 0.
		long modTime = 0;
		if (mtime.length() > 0) {
			try {
				modTime = Long.parseLong(mtime);
			} catch (NumberFormatException nfe) {
				nfe.printStackTrace();
			}
		}

		String createString = pElement.getAttribute("creation-time");
		long createTime = 0;
		if (createString.length() > 0) {
			try {
				createTime = Long.parseLong(createString);
			} catch (NumberFormatException nfe) {
				nfe.printStackTrace();
			}
		}

		boolean readonly = pElement.getAttribute("readonly").equals("true");

		return mFactory.createProcessNode(author, isEnabled, createTime, modTime, readonly);

	}

	/** 
	 * Parses node data in pElement that is element node of type 'segment'
	 * 
	 * @param pElement The element document that supplies the segment model object.
	 * @return the resulting process model object
	 */
	protected SequenceableNode parseSegmentElement(Element pElement, SequenceableNode pParent) {
		//Get the name from the segment name element
		String segmentName = null;
		// getElementsByTagName searches all descendants in document order, and the first match is
		// used. Only a Text first child supplies the name; otherwise the name stays null.
		NodeList segmentNameElements = pElement.getElementsByTagName("segment-name");
		Node segmentNameElement = segmentNameElements.item(0);
		if (segmentNameElement != null) {
			Node n = segmentNameElement.getFirstChild();
			if (n instanceof Text) {
				segmentName = ((Text) n).getData();
			}
		}

		String retainString = pElement.getAttribute("retain-after-stop");
		boolean retain = retainString.equals("true");

		String migrateString = pElement.getAttribute("migrate-subjects");
		boolean migrate = migrateString.equals("true");

		String fromValues = pElement.getAttribute("migrate-from");
		List fromList = null;
		// DOM getAttribute never returns null, so fromList is always a list. It is empty when the
		// attribute is absent or blank.
		if (fromValues != null) {
			//Split the comma separated version tags, skipping empty ones
			fromList = new ArrayList();
			// For example, "a,,b," yields ["a", "b"]. Empty tags are skipped, and a trailing comma
			// ends the loop before another search.
			int start = 0;
			int end = fromValues.indexOf(",", start);
			while (true) {
				String tag = null;
				if (end == -1) {
					tag = fromValues.substring(start);
				} else {
					tag = fromValues.substring(start, end);
				}
				if (tag.length() > 0) {
					fromList.add(tag);
				}
				if (end == -1) {
					break;
				}
				start = end + 1;
				if (start + 1 > fromValues.length()) {
					break;
				}
				end = fromValues.indexOf(",", start);
			}
		}

		String priorityString = pElement.getAttribute("priority");
		int priority = 0;
		if (priorityString != null && priorityString.length() > 0) {
			// A non-numeric priority propagates NumberFormatException out of parseDocumentNode.
			priority = Integer.parseInt(priorityString);
		}

		return mFactory.createSegmentNode(segmentName, retain, migrate, fromList, priority);
	}

	/** 
	 * Parses node data in pElement that is element node of type 'stop'
	 * 
	 * @param pElement The element document that supplies the 'stop' model object.
	 * @return the resulting process model object
	 */

	protected SequenceableNode parseStopElement(Element pElement, SequenceableNode pParent) {
		return mFactory.createStopNode();
	}

	/** 
	 * Parses node data in pElement that is element node of type 'time'
	 * 
	 * @param pElement the element document that supplies the time model object.
	 * @return the resulting process model object
	 */
	protected SequenceableNode parseTimeElement(Element pElement, SequenceableNode pParent) {
		boolean recurring = pElement.getAttribute("recurring").equals("true");
		return mFactory.createTimeNode(recurring);
	}

}
