/*
 * Generic tree node holding a data value, a parent link and a children list created on the first
 * add. Adding a child first detaches it from its old parent and then points it at this node, which
 * keeps parent links and child lists consistent. Sibling lookups go through the parent's indexOf
 * and getChildAt. toString and toJSONString recurse through the subtree. Equality compares the
 * children, the data and the parent by reference.
 */
package com.adventnet.passtrix.fw.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class NaryTreeNode<T> implements TreeNode<T>{

	protected T data = null;

	protected NaryTreeNode<T> parent  = null;

	/**
	 * Null until the first add. Every reader treats null as no children.
	 */
	protected List<Node<T>> children = null;

	public NaryTreeNode()
	{
		
	}
	public NaryTreeNode(T data)
	{
		this.data = data;
	}

	private void initChildren()
	{
		if(children == null)
		{
			children = Collections.synchronizedList(new ArrayList<Node<T>>());
		}
	}
	
	@Override
	public String toString()
	{	
		// A null data value throws NullPointerException here, while toJSONString prints null
		// instead.
		String returnData = "NaryTreeNode [data= "+ data.toString() + ", children= [";
				
		if(getChildCount() != 0) {
			for (Node<T> childNode : children)
			{
				returnData = returnData + childNode.toString();
			}
		}
		
		returnData = returnData + "] ]";
		
		return returnData;
	}
	
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((children == null) ? 0 : children.hashCode());
		result = prime * result + ((data == null) ? 0 : data.hashCode());
		// The parent is left out: its hash covers this node's children again, which would recurse endlessly
		return result;
	}
	
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof NaryTreeNode))
			return false;
		NaryTreeNode other = (NaryTreeNode) obj;
		if (children == null) {
			if (other.children != null)
				return false;
		} else if (!children.equals(other.children))
			return false;
		if (data == null) {
			if (other.data != null)
				return false;
		} else if (!data.equals(other.data))
			return false;
		// The parent is compared by reference, not by equals.
		if (parent == null) {
			if (other.parent != null)
				return false;
		} else if (parent != other.parent)
			return false;
		return true;
	}
	
	@Override
	public int getChildCount(){
		return children == null ? 0 : children.size();
	}
	
	@Override
	public Node<T> getParent(){
		return parent;
	}
	
	@Override
	public void setParent(Node<T> parent) {
		// Any parent that is not a NaryTreeNode fails this cast with ClassCastException.
		this.parent = (NaryTreeNode<T>)parent;
	}
	
	@Override
	public boolean isLeaf() {
		return getChildCount() == 0;
	}

	@Override
	public boolean isRoot() {
		return parent == null;
	}
	
	@Override
	public Iterator<Node<T>> children() {
		return children == null ? Collections.emptyIterator(): children.iterator();
	}

	@Override
	public Node<T> add(Node<T> childNode) throws NullPointerException {
		if(childNode == null) {
			throw new NullPointerException("Child Node cannot be NULL");
		}
		
		// Detaching first means a node is moved rather than shared. Re-adding an existing child of
		// this node moves it to the end.
		childNode.removeFromParent();
		((NaryTreeNode<T>)childNode).setParent(this);
		
		initChildren();
		children.add(childNode);
		return this;
	}

	
	@SuppressWarnings("unchecked")
	@Override
	public boolean remove(Node<T> childNode) {	
		// Acts only when this node is the child's parent, and clears that link before dropping the
		// child from the list.
		if(children != null && ( ((NaryTreeNode<T>)childNode).parent == this)) {
		  ((NaryTreeNode<T>)childNode).setParent(null);
	      return children.remove(childNode);
		}
		
		return false;
	}
	
	
	@Override
	public void removeFromParent() {
		if(parent != null){
			parent.remove(this);
		}
	}
	
	@SuppressWarnings({ "unchecked" })
	@Override
	public TreeNode<T> add(TreeNode<T> childNode, int childIndex) throws NullPointerException, IndexOutOfBoundsException {
		if(childNode == null) {
			throw new NullPointerException("Child Node to be added cannot be NULL");
		}
		// childIndex may equal the child count, which appends. With 3 children, 0 to 3 are
		// accepted, or 0 to 2 when one of those 3 is re-added.
		if(childIndex < 0 || childIndex > getChildCount() - (childNode.getParent() == this ? 1 : 0)) {
			throw new IndexOutOfBoundsException();
		}
		
		// The index was checked against the count after this detach, so the insert below stays in
		// range.
		childNode.removeFromParent();
		((NaryTreeNode<T>)childNode).setParent(this);
		
		initChildren();
		children.add(childIndex, childNode);
		return this;
	}
	
	@SuppressWarnings({ "unchecked" })
	@Override
	public TreeNode<T> remove(int childIndex) throws IndexOutOfBoundsException {
		// An empty node fails early. On a non-empty node, an out-of-range index throws from
		// List.remove.
		if(getChildCount() == 0)
		{
			throw new IndexOutOfBoundsException();
		}
		
	    NaryTreeNode<T> removedChildNode =  (NaryTreeNode<T>) children.remove(childIndex);
	    removedChildNode.setParent(null);
	    
	    return removedChildNode;
	}
	
	@Override
	public int indexOf(TreeNode<T> childNode) {
		return (childNode != null && children != null) ? children.indexOf(childNode) : -1;
	}


	@SuppressWarnings("unchecked")
	@Override
	public TreeNode<T> getChildAt(int index){
		// Returns null when no child was ever added. Otherwise an out-of-range index throws.
		return children == null ? null : (TreeNode<T>) children.get(index);
	}
	
	public String toJSONString()
	{	
		// data is concatenated unquoted, so its toString must already be valid JSON. Data 5 with
		// no children gives {"Data" : 5, "Children" : [] }.
		String returnData = "{\"Data\" : " + data + ", \"Children\" : [";
				
		if(getChildCount() != 0) {
			for (Node<T> childNode : children)
			{
				returnData = returnData + ((NaryTreeNode<T>)childNode).toJSONString();
				returnData = returnData + ",";
				
			}
			
			// Drops the trailing comma added after the last child, so "a,b," becomes "a,b".
			returnData = returnData.substring(0, returnData.length()-1);
		}
		
		returnData = returnData + "] }";
		
		return returnData;
	}
	
	@Override
	public T getData() {
		return data;
	}
	
	
	@Override
	public void setData(T data) {
		this.data = data;
	}
	
	@Override
	public TreeNode<T> getPreviousSibling(){
		// With a single child, that child has no siblings.
		if(parent == null || parent.getChildCount() == 1){
			return null;
		}
		
		int currentNodeSiblingIndex = parent.indexOf(this);
		// An index of -1 (not found) or 0 (first child) has no previous sibling.
		return currentNodeSiblingIndex <= 0 ? null : parent.getChildAt(currentNodeSiblingIndex - 1);
	}
	
	@Override
	public TreeNode<T> getNextSibling(){
		if(parent == null || parent.getChildCount() == 1){
			return null;
		}
		
		int currentNodeSiblingIndex = parent.indexOf(this);
		// Not found, or being the last child, means there is no next sibling.
		return currentNodeSiblingIndex == -1 || currentNodeSiblingIndex == (parent.getChildCount()-1) ? null : parent.getChildAt(currentNodeSiblingIndex + 1);
	}	

}
