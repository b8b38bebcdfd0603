/*
 * Describes one step of a join as a table name with a key column and a value column, linked to its
 * neighbours in both directions. insertAfter and insertBefore splice another node in by rewiring
 * the links of up to three nodes. equals, hashCode and displayJoin read only the three strings and
 * never the links, so two nodes in different chains can be equal.
 */
package atg.reporting.dataset;

import java.io.Serializable;

public class MappingJoinNode implements Serializable
{
 public static String CLASS_VERSION = 
	 "$Id: //product/DSS/version/10.0.3/Java/atg/reporting/dataset/MappingJoinNode.java#2 $$Change: 651448 $";

	MappingJoinNode mPrev = null;
	MappingJoinNode mNext = null;
	String mTable = null;
	String mKeyColumn = null;
	String mValueColumn = null;

	public MappingJoinNode(final String table, final String keyCol, final String valCol)
	{
		mTable = table;
		mKeyColumn = keyCol;
		mValueColumn = valCol;
	}

	/**
	 * Copies only the three strings, so the new node starts with no previous or next link.
	 */
	public MappingJoinNode(MappingJoinNode pNode)
	{
		mTable = pNode.getTableName();
		mKeyColumn = pNode.getKeyColumn();
		mValueColumn = pNode.getValueColumn();
	}

	public MappingJoinNode getNext()
	{
		return mNext;
	}

	public void setNext(MappingJoinNode node)
	{
		mNext = node;
	}

	public MappingJoinNode getPrevious()
	{
		return mPrev;
	}

	public void setPrevious(MappingJoinNode node)
	{
		mPrev = node;
	}

	public String getTableName()
	{
		return mTable;
	}

	public String getKeyColumn()
	{
		return mKeyColumn;
	}

	public String getValueColumn()
	{
		return mValueColumn;
	}

	/**
	 * Given A<->C, calling A.insertAfter(B) gives A<->B<->C. Any earlier links held by the
	 * inserted node are overwritten. When this is the last node, temp is null and only two nodes
	 * change.
	 */
	public void insertAfter(MappingJoinNode node)
	{
		MappingJoinNode temp = this.getNext();
		node.setNext(temp);
		node.setPrevious(this);
		this.setNext(node);
		if (temp != null) temp.setPrevious(node);
	}

	/**
	 * Mirrors insertAfter. Nodes keep no reference to a model, so inserting before a model's root
	 * leaves that model starting at the old root until setRootNode is called.
	 */
	public void insertBefore(MappingJoinNode node)
	{
		MappingJoinNode temp = this.getPrevious();
		node.setPrevious(temp);
		node.setNext(this);
		this.setPrevious(node);
		if (temp != null) temp.setNext(node);
	}

	@Override public boolean equals(Object inObj)
	{
		if (inObj == null) return false;
		if (inObj instanceof MappingJoinNode)
		{
			MappingJoinNode inNode = (MappingJoinNode) inObj;
			return ( ( mTable.equals(inNode.getTableName()) ) &&
				( mKeyColumn.equals(inNode.getKeyColumn()) ) &&
				( mValueColumn.equals(inNode.getValueColumn()) ) );
		}
		else
		{
			return false;
		}
	}

	@Override public int hashCode()
	{
		return mTable.hashCode() ^ mKeyColumn.hashCode() ^ mValueColumn.hashCode();
	}

	public String displayJoin() {
		String s = "Node(" + mTable + ", " + mKeyColumn +
			", " + mValueColumn + ") ";
		return s;
	}

	@Override public String toString() {
		return displayJoin();
	}
}
