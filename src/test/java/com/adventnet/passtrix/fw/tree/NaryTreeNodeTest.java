package com.adventnet.passtrix.fw.tree;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

public class NaryTreeNodeTest {

	@Test
	void addingANodeMovesItFromItsFormerParent() {
		TreeNode<String> first = new NaryTreeNode<>("first");
		TreeNode<String> second = new NaryTreeNode<>("second");
		TreeNode<String> a = new NaryTreeNode<>("a");
		TreeNode<String> b = new NaryTreeNode<>("b");
		first.add(a);
		first.add(b);

		second.add(a, 0);

		assertEquals(1, first.getChildCount());
		assertSame(b, first.getChildAt(0));
		assertSame(second, a.getParent());
		assertEquals(-1, first.indexOf(a));
		assertNull(b.getNextSibling());
		assertFalse(first.remove(a));
	}
}
