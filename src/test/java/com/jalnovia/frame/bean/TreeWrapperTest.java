/*
 * Checks TreeWrapper building a tree from flat records through their id, name and parent-id
 * properties. It also covers sorting children by a property, navigating by id or by index, and
 * rendering the tree as text, image HTML and XML. It then checks cloning, and what happens when a
 * parent id matches no record.
 */
package com.jalnovia.frame.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TreeWrapperTest {

	public static class Dept {
		private String id;
		private String name;
		private String pid;
		private int seq;
		public Dept(String id, String name, String pid, int seq) {
			this.id = id;
			this.name = name;
			this.pid = pid;
			this.seq = seq;
		}
		public String getId() { return id; }
		public String getName() { return name; }
		public String getPid() { return pid; }
		public int getSeq() { return seq; }
	}

	/**
	 * The records are out of order, with child 4 listed before its parent 2, and record 9 points
	 * at a parent id 99 that no record has.
	 */
	private static List getDepts() {
		List list = new ArrayList();
		list.add(new Dept("4", "d", "2", 1));
		list.add(new Dept("1", "c", null, 1));
		list.add(new Dept("3", "a", "1", 2));
		list.add(new Dept("2", "b", "1", 1));
		list.add(new Dept("9", "e", "99", 2));
		return list;
	}

	private static String getIds(TreeWrapper tw) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < tw.getChildrenLength(); i++)
			sb.append(tw.getChild(i).getId());
		return sb.toString();
	}

	@Test
	public void buildsOrdersAndDrawsTree() {
		// Records with a null parent, or a parent that matches no record, hang directly under an
		// unnamed root.
		TreeWrapper root = TreeWrapper.getTree(getDepts(), "id", "name", "pid");
		root.orderBy("seq");
		// Sorting by seq puts root child 1 (seq 1) before 9 (seq 2), and under 1 puts 2 before 3.
		assertEquals("19", getIds(root));
		TreeWrapper d1 = root.getChild("1");
		assertEquals("c", d1.getName());
		assertEquals("23", getIds(d1));
		TreeWrapper d4 = d1.getChild("2").getChild(0);
		assertEquals("4", d4.getId());
		// The path joins ids from the root down. Depth counts levels below the root, so node 4 is
		// at depth 3.
		assertEquals("Root_1_2_4", d4.getPath());
		assertEquals(3, d4.getDepth());
		assertEquals(1, d1.getChild("3").getIndex());
		assertEquals("0_2__0_2__0_1__0_0", d4.getInheritString());
		// The text form draws one line per node with box-drawing characters, starting with the
		// root.
		assertEquals("┌\r\n├┬1\r\n│├┬2\r\n││└─4\r\n│└─3\r\n└─9", root.toString());
		assertEquals("││└─", TreeWrapper.getNodeDesc(d4));
		assertEquals("<img src='i/verticalNode.gif' /><img src='i/verticalNode.gif' /><img src='i/lastNode.gif' /><img src='i/childNode.gif' />",
				TreeWrapper.getNodeImg(d4, "t", "i"));
		assertEquals("<img src='i/middleNode.gif' /><a href='#' onclick='return doClickNode(t,\"0_2__0_2\")'><img src='i/parentNode.gif' border='0' id='0_2__0_2_img' /></a>",
				TreeWrapper.getModernNodeImg(d1, "t", "i"));
		assertEquals(6, root.getFlatTreeList().size());

		root.orderBy("name");
		// Sorting by name also reorders the deeper node d1, putting 3 (name a) before 2 (name b).
		assertEquals("32", getIds(d1));
		String xml = root.toXml();
		assertTrue(xml, xml.startsWith("    <item id=\"null\" name=\"null\">\r\n        <item id=\"1\" name=\"c\">\r\n            <item id=\"3\" name=\"a\">\r\n            </item>\r\n"));
		assertTrue(xml, xml.indexOf("                <item id=\"4\" name=\"d\">\r\n                </item>\r\n") > 0);

		// The clone is deep: removing a child from the copy leaves d1 in the original unchanged.
		TreeWrapper copy = (TreeWrapper) root.clone();
		assertEquals(root.toString(), copy.toString());
		copy.getChild("1").delChild(copy.getChild("1").getChild("3"));
		assertEquals("2", getIds(copy.getChild("1")));
		assertEquals("32", getIds(d1));
		// addChildEntity attaches a new node under the receiver, makes it findable by id and sets
		// its parent.
		TreeWrapper added = copy.addChildEntity("7", "g", null);
		assertTrue(added == copy.getChild("7"));
		assertTrue(added.getParent() == copy);
	}

	@Test
	public void missingParentGetsPlaceholderUnlessIgnored() {
		// The extra false argument keeps an orphan under a placeholder node that carries the
		// missing parent id but no name and no entity.
		TreeWrapper root = TreeWrapper.getTree(getDepts(), "id", "name", "pid", false);
		assertEquals(2, root.getChildrenLength());
		TreeWrapper holder = root.getChild("99");
		assertNull(holder.getName());
		assertNull(holder.getEntity());
		assertEquals("9", holder.getChild(0).getId());

		// When the named parent property is not on the records, every record becomes a child of
		// the root.
		root = TreeWrapper.getTree(getDepts(), "id", "name", "parentId");
		assertEquals(5, root.getChildrenLength());
	}
}
