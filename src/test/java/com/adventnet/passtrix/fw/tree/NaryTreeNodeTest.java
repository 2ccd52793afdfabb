/*
 * Checks how NaryTreeNode keeps parent and child links consistent: a child moving between parents,
 * the right one of two siblings with equal data and children being found, and a refused insert at
 * an index past the end leaving the tree as it was.
 */
package com.adventnet.passtrix.fw.tree;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

public class NaryTreeNodeTest {

	@Test
	void addingANodeMovesItFromItsFormerParent() {
		TreeNode<String> first = new NaryTreeNode<>("first");
		TreeNode<String> second = new NaryTreeNode<>("second");
		TreeNode<String> a = new NaryTreeNode<>("a");
		TreeNode<String> b = new NaryTreeNode<>("b");
		first.add(a);
		first.add(b);

		// Inserting a at index 0 of second detaches it from first, so first keeps only b, now at
		// index 0.
		second.add(a, 0);

		assertEquals(1, first.getChildCount());
		assertSame(b, first.getChildAt(0));
		assertSame(second, a.getParent());
		assertEquals(-1, first.indexOf(a));
		// b is now the only child of first, so it has no next sibling.
		assertNull(b.getNextSibling());
		// remove returns false because a is no longer a child of first.
		assertFalse(first.remove(a));
	}

	@Test
	void aChildIsFoundAmongSiblingsOfTheSameDataAndChildren() {
		TreeNode<String> root = new NaryTreeNode<>("root");
		TreeNode<String> a = new NaryTreeNode<>("same");
		TreeNode<String> b = new NaryTreeNode<>("same");
		a.add(new NaryTreeNode<>("leaf"));
		b.add(new NaryTreeNode<>("leaf"));
		root.add(a);
		root.add(b);

		// a also has the same data and children, so index 1 shows that b itself is found rather
		// than the first sibling equal to it.
		assertEquals(1, root.indexOf(b));
	}

	@Test
	void reAddingAChildPastTheEndLeavesItInPlace() {
		TreeNode<String> root = new NaryTreeNode<>("root");
		TreeNode<String> a = new NaryTreeNode<>("a");
		root.add(a);
		root.add(new NaryTreeNode<>("b"));
		root.add(new NaryTreeNode<>("c"));

		// With three children, index 3 is refused, and the checks that follow show that a was not
		// taken out of root along the way.
		assertThrows(IndexOutOfBoundsException.class, () -> root.add(a, 3));
		assertEquals(3, root.getChildCount());
		assertSame(a, root.getChildAt(0));
		assertSame(root, a.getParent());
	}
}
