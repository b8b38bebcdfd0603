/*
 * Holds a chain of MappingJoinNode objects that starts at one root node and continues through each
 * node's next link. The model stores only the root, and the links live in the nodes. So
 * getLastNode, equals and getJoinString all follow getNext until it returns null. Two models are
 * equal when their chains match node by node. The text form joins each node's display string in
 * chain order.
 */
package atg.reporting.dataset;

import java.io.Serializable;

public class MappingJoinModel implements Serializable
{
 public static String CLASS_VERSION = 
	 "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/dataset/MappingJoinModel.java#2 $$Change: 651448 $";
	MappingJoinNode mRootNode = null;

	public MappingJoinModel()
	{
	}

	public MappingJoinModel(MappingJoinNode pNode)
	{
		mRootNode = pNode;
	}

	public MappingJoinNode getFirstNode()
	{
		return mRootNode;
	}

	/**
	 * Walks the next links from the root. An empty model returns null, and a one-node chain
	 * returns the root itself.
	 */
	public MappingJoinNode getLastNode()
	{
		if (mRootNode == null) return null;
		MappingJoinNode node = mRootNode;
		while (node.getNext() != null)
		{
			node = node.getNext();
		}
		return node;
	}

	public void setRootNode(MappingJoinNode pNode)
	{
		mRootNode = pNode;
	}

	public MappingJoinNode cloneNodes()
	{
		return null;
	}

	@Override public boolean equals(Object pObject)
	{
		if (pObject == null) return false;
		if (pObject instanceof MappingJoinModel)
		{
			// Models are equal when their node lists match node by node.
			MappingJoinNode a = this.getFirstNode();
			MappingJoinNode b = ((MappingJoinModel) pObject).getFirstNode();
			while (true)
			{
				if (a == null && b == null) break;  // both lists ended together.
				if (a == null || b == null) return false;  // a has more than b or vice versa.

				if (!a.equals(b)) return false;

				a = a.getNext();
				b = b.getNext();
			}
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override public int hashCode()
	{
		// Hashes only the first node, which agrees with equals because equal chains always have
		// equal first nodes.
		return getFirstNode() == null ? 0 : getFirstNode().hashCode();
	}

	public String getJoinString()
	{
		String retValue = "No join data.";
		if (mRootNode != null)
		{
			// For nodes A then B the result is "  Root: ", then A's text and "-> ", then B's text
			// and "-> ", then " end.".
			String joinString = "  Root: " ;
			MappingJoinNode node = mRootNode;
			while (node != null)
			{
				joinString  = joinString.concat( node.displayJoin() );
				joinString = joinString.concat("-> ");
				node = node.getNext();
			}
			joinString = joinString.concat(" end.");
			retValue = joinString;
		}
		return retValue;
	}

}
