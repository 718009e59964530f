/*
 * Starts a CIMOM through TestCimom with the shipped schema compiled and authorization off. It then
 * opens the class tree window on a client with no credentials, and the instance editor on the
 * class the tree selected. Every UI action runs on the Swing event thread through invokeAndWait,
 * so the table models are settled when the assertions read them.
 */
package com.ibm.cimom.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ibm.cim.CIMClient;
import com.ibm.cim.CIMNameSpace;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cimom.TestCimom;

import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

/**
 * The browser against a CIMOM started from its main on loopback with the shipped schema: the
 * class tree and a class's properties, then the instance editor creating and deleting an instance
 * of a repository class. Needs a display (Xvfb in CI); skipped when headless.
 */
public class BrowserTest {

	private TestCimom cimom;
	private CBROWTree tree;
	private CBROWInstance editor;

	/**
	 * Each field is checked for null because Assume can end the test before any of them is set.
	 */
	@After
	public void tearDown() throws Exception {
		if (editor != null) {
			editor.mainFrame.dispose();
		}
		if (tree != null) {
			tree.mainFrame.dispose();
		}
		if (cimom != null) {
			cimom.close();
		}
	}

	@Test(timeout = 120000)
	public void treeAndInstanceEditor() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		cimom = new TestCimom("browser");
		cimom.schema();
		cimom.settings("servercommunication=HTTP\nauthorization=false\n");
		cimom.compile("ibm.mof");
		cimom.start();
		CIMClient cc = cimom.client(null, null);
		CIMNameSpace ns = cc.getNameSpace();

		tree = new CBROWTree(cc, ns, null, null);
		CBROWNode account = find(tree.root, "IBMTS_Account");
		assertNotNull(account);
		// CIM_Cluster's grandparent node must be CIM_System, so the tree nests subclasses under
		// their superclasses.
		assertEquals("CIM_System", find(tree.root, "CIM_Cluster").getParent().getParent().toString());
		select(account);
		assertEquals("IBMTS_Account", tree.currentClass.getName());
		// Selecting the node loads the class into currentClass and its seven properties into
		// propNames.
		assertEquals(7, tree.propNames.getRowCount());

		editor = new CBROWInstance(cc, ns, tree.currentClass, new Point(0, 0));
		click(editor.mainFrame.getJMenuBar().getMenu(1).getItem(1)); // Create New Instance
		// Only rows marked KEY get a value, "k" plus the row index, so Save has a full key.
		for (int i = 0; i < editor.propValues.getRowCount(); i++) {
			if ("KEY".equals(editor.propValues.getValueAt(i, CBROWInstance.PROP_COL_KEY))) {
				editor.propValues.setValueAt("k" + i, i, CBROWInstance.PROP_COL_VALUE);
			}
		}
		click(editor.menuItemSave);
		assertEquals(1, count(cc.enumInstances(new CIMObjectPath("IBMTS_Account"), false)));
		assertEquals(1, editor.propKeys.getRowCount());

		// Delete acts on the selected key row, so row 0 is selected first.
		SwingUtilities.invokeAndWait(() -> editor.propKeyTable.setRowSelectionInterval(0, 0));
		click(editor.menuItemDelete);
		assertEquals(0, count(cc.enumInstances(new CIMObjectPath("IBMTS_Account"), false)));
		assertEquals(0, editor.propKeys.getRowCount());
	}

	private void select(CBROWNode node) throws Exception {
		SwingUtilities.invokeAndWait(() -> tree.tree.setSelectionPath(new javax.swing.tree.TreePath(node.getPath())));
	}

	private static void click(AbstractButton b) throws Exception {
		SwingUtilities.invokeAndWait(() -> b.doClick());
	}

	/**
	 * Depth-first search by node text; returns the first match, or null if there is none.
	 */
	private static CBROWNode find(CBROWNode node, String name) {
		Enumeration e = node.depthFirstEnumeration();
		while (e.hasMoreElements()) {
			CBROWNode n = (CBROWNode) e.nextElement();
			if (name.equals(n.toString())) {
				return n;
			}
		}
		return null;
	}

	/**
	 * Consumes the enumeration to count its elements.
	 */
	private static int count(Enumeration e) {
		int n = 0;
		for (; e.hasMoreElements(); e.nextElement()) {
			n++;
		}
		return n;
	}
}
