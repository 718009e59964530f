package com.ibm.cimom.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.cim.CIMClient;
import com.ibm.cim.CIMNameSpace;
import com.ibm.cim.CIMObjectPath;

import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

/**
 * The browser (T6) against a CIMOM started from its main on loopback with the shipped schema: the
 * class tree and a class's properties, then the instance editor creating and deleting an instance
 * of a repository class. Needs a display (Xvfb in CI); skipped when headless.
 */
public class BrowserTest {

	private File root;
	private Process server;
	private CBROWTree tree;
	private CBROWInstance editor;

	@After
	public void tearDown() throws Exception {
		if (editor != null) {
			editor.mainFrame.dispose();
		}
		if (tree != null) {
			tree.mainFrame.dispose();
		}
		if (server != null) {
			server.destroy();
			server.waitFor();
		}
		delete(root);
	}

	@Test(timeout = 120000)
	public void treeAndInstanceEditor() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		int port = start();
		CIMNameSpace ns = new CIMNameSpace("http://127.0.0.1:" + port, "\\root\\ibm");
		CIMClient cc = new CIMClient(ns, null, null);

		tree = new CBROWTree(cc, ns, null, null);
		CBROWNode account = find(tree.root, "IBMTS_Account");
		assertNotNull(account);
		assertEquals("CIM_System", find(tree.root, "CIM_Cluster").getParent().getParent().toString());
		select(account);
		assertEquals("IBMTS_Account", tree.currentClass.getName());
		assertEquals(7, tree.propNames.getRowCount());

		editor = new CBROWInstance(cc, ns, tree.currentClass, new Point(0, 0));
		click(editor.mainFrame.getJMenuBar().getMenu(1).getItem(1)); // Create New Instance
		for (int i = 0; i < editor.propValues.getRowCount(); i++) {
			if ("KEY".equals(editor.propValues.getValueAt(i, CBROWInstance.PROP_COL_KEY))) {
				editor.propValues.setValueAt("k" + i, i, CBROWInstance.PROP_COL_VALUE);
			}
		}
		click(editor.menuItemSave);
		assertEquals(1, count(cc.enumInstances(new CIMObjectPath("IBMTS_Account"), false)));
		assertEquals(1, editor.propKeys.getRowCount());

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

	private static int count(Enumeration e) {
		int n = 0;
		for (; e.hasMoreElements(); e.nextElement()) {
			n++;
		}
		return n;
	}

	/** Loads the shipped schema with the MOF compiler, then starts the CIMOM; returns its port. */
	private int start() throws Exception {
		root = Files.createTempDirectory("browser").toFile();
		File mofDir = new File(root, "mof");
		mofDir.mkdirs();
		new File(root, "temp").mkdirs();
		File[] l = new File(getClass().getResource("/mof/ibm.mof").getPath()).getParentFile().listFiles();
		for (int i = 0; i < l.length; i++) {
			Files.copy(l[i].toPath(), new File(mofDir, l[i].getName()).toPath());
		}
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		FileWriter w = new FileWriter(new File(root, "cimom.properties"));
		w.write("port=" + port + "\nservercommunication=HTTP\nauthorization=false\n");
		w.close();
		assertEquals(0, run("com.ibm.cimom.tools.MOF", "-d", "mof/", "-f", "ibm.mof").waitFor());
		server = run("com.ibm.cimom.CIMOM", "-RootDir=" + root.getPath(), "-Parms=cimom.properties");
		for (int i = 0; ; i++) {
			try {
				new Socket("127.0.0.1", port).close();
				return port;
			} catch (Exception e) {
				assertTrue("CIMOM did not start", i < 300 && server.isAlive());
				Thread.sleep(100);
			}
		}
	}

	private Process run(String main, String... args) throws Exception {
		String[] cmd = new String[4 + args.length];
		cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		cmd[3] = main;
		System.arraycopy(args, 0, cmd, 4, args.length);
		return new ProcessBuilder(cmd).directory(root).redirectErrorStream(true)
			.redirectOutput(new File(root, main + ".out")).start();
	}

	private static void delete(File f) {
		File[] l = f == null ? null : f.listFiles();
		for (int i = 0; l != null && i < l.length; i++) {
			delete(l[i]);
		}
		if (f != null) {
			f.delete();
		}
	}
}
