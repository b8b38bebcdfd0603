package atg.ui.process.model;

import atg.ui.common.DevApp;
import atg.ui.expreditor.dom.DocumentBuilder;
import atg.ui.expreditor.dynamo.ExpressionRenderer;
import atg.ui.seqeditor.model.BranchNode;
import atg.ui.seqeditor.model.DocumentNodeBuilder;
import atg.ui.seqeditor.model.JumpNode;
import atg.ui.seqeditor.model.SequenceableNode;
import atg.ui.seqeditor.model.StopNode;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class builds the process xml DOM from the java process model.
 */
public class PDLBuilder implements DocumentNodeBuilder
{
	public static String CLASS_VERSION = "$Id: //product/DSS/version/10.0.3/Java/atg/ui/process/model/PDLBuilder.java#2 $$Change: 651448 $";

	/**
	 * The DTD uri for the process document.
	 */
	public static final String PDL_DTD = "dynamosystemresource:/atg/dtds/pdl/pdl_1.0.dtd";

	/**
	 * Defines whether expression comments will be included before each
	 * document node created from an expression node.
	 */
	private boolean mIncludeExpressionComments = true;

	public PDLBuilder() {
	}

	/**
	 * Defines whether expression comments will be included before each
	 * document node created from an expression node.
	 * 
	 * @param pIncludeExpressionComments
	 *            true if expression comments should be included; false -
	 *            otherwise
	 */
	public void setIncludeExpressionComments(boolean pIncludeExpressionComments) {
		mIncludeExpressionComments = pIncludeExpressionComments;
	}

	/**
	 * @return true if expression comments will be included before each
	 *         document node created from an expression node.
	 */
	public boolean getIncludeExpressionComments() {
		return mIncludeExpressionComments;
	}

	/**
	 * Builds a Document Node from a Sequenceable Node. Note: Subclasses can
	 * override either doBuildDocumentNode(), postProcessDocumentNode(), or this
	 * method to "always" build the desired document node.
	 * 
	 * @param pDocument
	 *            the document for constructed nodes
	 * @param pParent
	 *            the (parent) Document Node for the node being constructed
	 * @param pNode
	 *            the Sequenceable Node to convert to a Document Node
	 * @return the Document Node that results from conversion of the specified
	 *         Sequenceable Node; null - if the specified node should NOT be
	 *         represented in the document.
	 */
	public Node buildDocumentNode(Document pDocument, Node pParent, SequenceableNode pNode) {
		//Build the basic node
		Node currentNode = doBuildDocumentNode(pDocument, pParent, pNode);

		// A null from doBuildDocumentNode drops the model node together with its whole subtree.
		if (currentNode != null) {
			String nodeID = pNode.getId();
			// Only elements carry ids. The comment nodes produced for otherwise and weight nodes
			// get none.
			if (nodeID != null && (currentNode instanceof Element)) {
				((Element) currentNode).setAttribute("id", nodeID);
			}

			// Do the most generic type of post-processing -- for Document
			// Comments
			currentNode = postProcessDocumentNode(pDocument, currentNode, pNode);

			//Recurse to children
			for (int i = 0; i < pNode.getChildCount(); i++) {
				SequenceableNode child = (SequenceableNode) pNode.getChildAt(i);
				// Post-processing may have replaced currentNode with a DocumentFragment. Children
				// are then appended to the fragment, so they end up as siblings after the
				// expression element rather than inside it.
				Node childElement = buildDocumentNode(pDocument, currentNode, child);
				if (childElement != null) {
					currentNode.appendChild(childElement);
				}

			}
		}

		//Return the node we created.
		return currentNode;
	}

	/**
	 * Returns the System ID of the DTD for process definition documents.
	 * 
	 * @return the value ID of the DTD for process definition documents.
	 */
	public String getDocTypeSystemId() {
		return PDL_DTD;
	}

	/**
	 * The first matching instanceof wins, so a subclass must be tested before a superclass it
	 * shares a branch with. This method never returns null; an unhandled type throws.
	 */
	protected Node doBuildDocumentNode(Document pDocument, Node pParent, SequenceableNode pNode) {
		Node currentNode;
		if (pNode instanceof ProcessExpressionNode) {
			ProcessExpressionNode exprNode = (ProcessExpressionNode) pNode;
			currentNode = buildExpressionNode(pDocument, pParent, exprNode);
		} else if (pNode instanceof JumpNode) {
			JumpNode jump = (JumpNode) pNode;
			currentNode = buildJumpNode(pDocument, pParent, jump);
		} else if (pNode instanceof ProcessForkNode) {
			ProcessForkNode fork = (ProcessForkNode) pNode;
			currentNode = buildForkNode(pDocument, pParent, fork);
		} else if (pNode instanceof SegmentNode) {
			SegmentNode segmentNode = (SegmentNode) pNode;
			currentNode = buildSegmentNode(pDocument, pParent, segmentNode);
		} else {
			if (pNode instanceof BranchNode) {
				BranchNode branch = (BranchNode) pNode;
				currentNode = buildBranchNode(pDocument, pParent, branch);
			}
			//Else if its an otherwise, ask for the otherwise element
			else if (pNode instanceof OtherwiseNode) {
				currentNode = buildOtherwiseNode(pDocument, pParent);
			} else if (pNode instanceof StopNode) {
				currentNode = buildStopNode(pDocument, pParent);
			} else if (pNode instanceof ProcessLabelNode) {
				currentNode = pDocument.createElement("label");
			} else if (pNode instanceof ProbabilityWeightNode) {
				ProbabilityWeightNode weightNode = (ProbabilityWeightNode) pNode;
				currentNode = buildProbabilityWeightNode(pDocument, pParent, weightNode);
			} else if (pNode instanceof ProcessRootNode) {
				ProcessRootNode process = (ProcessRootNode) pNode;
				currentNode = buildRootNode(pDocument, pParent, process);
			} else {
				//Otherwise we don't know what it is
				throw new RuntimeException("Unknown node type: " + pNode);
			}
		}

		return currentNode;
	}

	protected Node postProcessDocumentNode(Document pDocument, Node pCurrentNode, SequenceableNode pModelNode) {
		Node result = pCurrentNode;
		if (pModelNode instanceof ProcessExpressionNode) {
			result = postProcessExpressionNode(pDocument, pCurrentNode, (ProcessExpressionNode) pModelNode);
		}

		return result;
	}

	/**
	 * Builds representation of the supplied branch.
	 * 
	 * @param pDocument
	 *            the document for constructed nodes
	 * @param pParent
	 *            the parent document node
	 * @param pNode
	 *            the branch for building
	 * @return the document node representation of the supplied branch
	 */
	protected Node buildBranchNode(Document pDocument, Node pParent, BranchNode pNode) {
		Element branch;
		// A branch led by an OtherwiseNode becomes otherwise-branch and never gets a weight. A
		// weighted branch writes its normalized weight, e.g. weight="0.25" weight-type="fixed",
		// and PDLParser turns that back into a randomized branch.
		if (pNode.getChildCount() >= 1 && pNode.getChildAt(0) instanceof OtherwiseNode) {
			branch = pDocument.createElement("otherwise-branch");
		} else {
			branch = pDocument.createElement("branch");
			if (pNode.getChildCount() >= 1 && pNode.getChildAt(0) instanceof ProbabilityWeightNode) {
				ProbabilityWeightNode pwn = (ProbabilityWeightNode) pNode.getChildAt(0);
				branch.setAttribute("weight", Float.toString(pwn.getNormalizedWeight()));
				branch.setAttribute("weight-type", pwn.isFixed() ? "fixed" : "floating");
			}
		}
		return branch;
	}

	/**
	 * Builds representation of the supplied expression node.
	 * 
	 * @param pDocument
	 *            the document for constructed nodes
	 * @param pParent
	 *            the parent document node
	 * @param pNode
	 *            the node for expression
	 * @return the document element representation of the supplied expression
	 *         node
	 */
	protected Node buildExpressionNode(Document pDocument, Node pParent, ProcessExpressionNode pNode) {
		Element expr = pDocument.createElement(pNode.getElementType());
		if (pNode.getConstructName() != null) {
			expr.setAttribute("construct", pNode.getConstructName());
		}
		if (pNode.isRecurring()) {
			expr.setAttribute("recurring", "true");
		}
		DocumentBuilder.buildElements(pNode.getExpression(), expr);
		return expr;
	}

	protected Node postProcessExpressionNode(Document pDocument, Node pCurrentNode, ProcessExpressionNode pModelNode) {
		Node result = pCurrentNode;

		if (!getIncludeExpressionComments()) {
			return result;
		}

		//Add an expression comment before the expression document node

		String exprString = ExpressionRenderer.toString(pModelNode.getExpression());

		// When the expression cannot be rendered, nothing is prepended and the bare element is
		// returned.
		if (exprString == null) {
			return result;
		}

		//Create a DocumentFragment for storing the results Document Fragments
		//preserve their children but Document Element Representations do not.
		DocumentFragment fragment = pDocument.createDocumentFragment();

		// When the fragment is appended to its parent, DOM moves the fragment's children and
		// discards the fragment. The three comments therefore land directly before the expression
		// element.
		fragment.appendChild(pDocument.createComment("================================"));
		fragment.appendChild(pDocument.createComment("== " + exprString + " "));
		fragment.appendChild(pDocument.createComment("================================"));
		fragment.appendChild(pCurrentNode);

		//DocumentFragment is the result.
		result = fragment;

		return result;
	}

	/**
	 * Builds representation of the supplied fork node.
	 * 
	 * @param pDocument
	 *            the document for constructed nodes
	 * @param pParent
	 *            the parent document node
	 * @param pNode
	 *            the node for fork
	 * @return the document element representation of the
	 *         supplied fork node
	 */
	protected Node buildForkNode(Document pDocument, Node pParent, ProcessForkNode pNode) {
		Element fork = pDocument.createElement("fork");
		// Flags are written only when true, and PDLParser reads an absent attribute as false.
		if (pNode.isExclusive()) {
			fork.setAttribute("exclusive", "true");
		}
		if (pNode.isSynchronized()) {
			fork.setAttribute("synchronized", "true");
		}
		if (pNode.isRandomized()) {
			fork.setAttribute("randomized", "true");
		}

		return fork;
	}

	/**
	 * Creates a new document element that represents the supplied jump.
	 * 
	 * @param pDocument
	 *            the document for constructed nodes
	 * @param pNode
	 *            the node for the jump
	 * @return the document element representation of the supplied jump
	 */
	protected Node buildJumpNode(Document pDocument, Node pParent, JumpNode pNode) {
		Element jump = pDocument.createElement("jump");
		// A live target's current id takes precedence over the stored ID string. With neither, the
		// jump gets no target attribute.
		if (pNode.getTargetNode() != null) {
			jump.setAttribute("target", pNode.getTargetNode().getId());
		} else if (pNode.getTargetID() != null) {
			jump.setAttribute("target", pNode.getTargetID());
		}
		return jump;
	}

	/**
	 * Otherwise and weight nodes become comments only. Their meaning is carried by the
	 * otherwise-branch element and the branch weight attributes, and PDLParser skips non-element
	 * children.
	 */
	protected Node buildOtherwiseNode(Document pDocument, Node pParent) {
		return pDocument.createComment(" Otherwise ");
	}

	protected Node buildProbabilityWeightNode(Document pDocument, Node pParent, ProbabilityWeightNode pNode) {
		return pDocument.createComment(" " + pNode.getDisplayName() + " ");
	}

	protected Node buildRootNode(Document pDocument, Node pParent, ProcessRootNode pNode) {
		// Building stamps the model with the current time, so every build changes it. Setting
		// last-modified-by requires the global DevApp project client to be present.
		pNode.setModificationTime(System.currentTimeMillis());

		Element process = pDocument.createElement("process");

		process.setAttribute("modification-time", Long.toString(pNode.getModificationTime()));
		process.setAttribute("last-modified-by", DevApp.getGlobalApp().getProjectModel().getClient().getUserName());
		process.setAttribute("enabled", pNode.isEnabled() ? "true" : "false");
		// A value of -1 marks an unknown creation time, and the attribute is then left out.
		if (pNode.getCreationTime() != -1) {
			process.setAttribute("creation-time", Long.toString(pNode.getCreationTime()));
		}
		if (pNode.getAuthor() != null) {
			process.setAttribute("author", pNode.getAuthor());
		}
		if (pNode.isReadonly()) {
			process.setAttribute("readonly", "true");
		}

		return process;
	}

	/**
	 * The method renumbers every node below the segment before any of them is built. The id
	 * attributes written by buildDocumentNode and the jump targets resolved through getTargetNode
	 * therefore both see the new ids. Any existing ids below the segment are overwritten.
	 */
	protected Node buildSegmentNode(Document pDocument, Node pParent, SegmentNode pNode) {
		//Make sure nodes below the segment have ids
		generateIds(pNode, null);

		Element segment = pDocument.createElement("segment");
		if (pNode.getRetainAfterStop()) {
			segment.setAttribute("retain-after-stop", "true");
		}
		// migrate-subjects is always written, while retain-after-stop and priority appear only
		// when set.
		if (pNode.getMigrateSubjects()) {
			segment.setAttribute("migrate-subjects", "true");
		} else {
			segment.setAttribute("migrate-subjects", "false");
		}
		if (pNode.getPriority() != 0) {
			Integer i = new Integer(pNode.getPriority());
			segment.setAttribute("priority", i.toString());
		}
		// For example, ["a", "b"] is written as migrate-from="a,b". A null list writes an empty
		// attribute and an empty list writes none; PDLParser reads both as an empty list.
		List migrateFrom = pNode.getMigrateFrom();
		if (migrateFrom != null) {
			Iterator migrateIterator = migrateFrom.iterator();
			StringBuffer buf = new StringBuffer();
			while (migrateIterator.hasNext()) {
				String versionTag = (String) migrateIterator.next();
				buf.append(versionTag);
				if (migrateIterator.hasNext()) {
					buf.append(",");
				}
			}
			if (buf.length() > 0) {
				segment.setAttribute("migrate-from", buf.toString());
			}
		} else {
			segment.setAttribute("migrate-from", "");
		}

		//Add the segment name
		Element nameElement = pDocument.createElement("segment-name");
		// segment-name is appended before any child nodes are built, so it stays the segment's
		// first element. PDLParser takes the first segment-name it finds below the segment.
		nameElement.appendChild(pDocument.createTextNode(pNode.getSegmentName()));
		segment.appendChild(nameElement);

		return segment;
	}

	protected Node buildStopNode(Document pDocument, Node pParent) {
		return pDocument.createElement("stop");
	}

	/**
	 * Generated ids for the entire tree starting at the specified node.
	 */
	protected void generateIds(SequenceableNode pNode, String pPrefix) {
		// Ids are 1-based and dotted by depth. With a null prefix the children are "1" and "2",
		// and the children of "2" are "2.1" and "2.2".
		String myPrefix = pPrefix == null ? "" : pPrefix + ".";
		for (int i = 0; i < pNode.getChildCount(); i++) {
			SequenceableNode child = (SequenceableNode) pNode.getChildAt(i);
			String childID = myPrefix + Integer.toString(i + 1);
			child.setId(childID);
			generateIds(child, childID);
		}
	}

}
