/*
 * Declares a generic tree node with its data and two-way links: getParent and setParent upward,
 * and children, getChildCount, add and remove downward.
 */
package com.adventnet.passtrix.fw.tree;

import java.util.Iterator;

/**
 * A node of a tree: its data, its parent and its children.
 */
public interface Node<T> {

	T getData();

	void setData(T data);

	Node<T> getParent();

	void setParent(Node<T> parent);

	int getChildCount();

	boolean isLeaf();

	boolean isRoot();

	Iterator<Node<T>> children();

	/**
	 * Adds the node as the last child, detaching it from its former parent.
	 *
	 * @return this node
	 */
	Node<T> add(Node<T> childNode) throws NullPointerException;

	/**
	 * @return whether the node was a child of this one and is removed
	 */
	boolean remove(Node<T> childNode);

	void removeFromParent();
}
