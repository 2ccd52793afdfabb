/*
 * Adds index-based insertion, removal and lookup to Node, so children form an ordered list and
 * siblings are reached by position. Example: with three children, add at index 3 appends, index 0
 * puts the node first, and index 4 is out of range.
 */
package com.adventnet.passtrix.fw.tree;

/**
 * A node whose children are ordered, reached by index and by sibling.
 */
public interface TreeNode<T> extends Node<T> {

	/**
	 * Inserts the node at the index (0 to the child count), detaching it from its former parent.
	 *
	 * @return this node
	 */
	TreeNode<T> add(TreeNode<T> childNode, int childIndex) throws NullPointerException, IndexOutOfBoundsException;

	/**
	 * @return the removed child
	 */
	TreeNode<T> remove(int childIndex) throws IndexOutOfBoundsException;

	/**
	 * @return the child's index, or -1 when it is not a child of this node
	 */
	int indexOf(TreeNode<T> childNode);

	/**
	 * Valid indices run from 0 to getChildCount minus 1, as for remove by index.
	 */
	TreeNode<T> getChildAt(int index);

	TreeNode<T> getPreviousSibling();

	TreeNode<T> getNextSibling();
}
