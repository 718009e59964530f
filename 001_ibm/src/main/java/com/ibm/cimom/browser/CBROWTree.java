/*
 * Builds and shows a Swing window for browsing the CIM classes of one namespace on a connected
 * client. The left pane is a tree of classes enumerated through the client, and the right pane has
 * tabs for properties, methods and qualifiers. Selecting a tree node fetches that class and
 * refills the three table models column by column. The selected class and method row are kept in
 * fields that the Instances menu actions read. Closing the window or choosing Exit ends the whole
 * JVM.
 */
package com.ibm.cimom.browser;

import com.ibm.cim.CIMClass;
import com.ibm.cim.CIMClient;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMMethod;
import com.ibm.cim.CIMNameSpace;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMParameter;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMQualifier;
import com.ibm.cim.CIMValue;
import com.ibm.cimom.browser.query.QueryFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

class CBROWTree {
	/**
	 * Column indices into the three table models; they must match the order of the header arrays
	 * given to TableModel in the constructor, e.g. Type is index 2 of Key, Name, Type.
	 */
	private static final int PROP_COL_KEY = 0;
	private static final int PROP_COL_NAME = 1;
	private static final int PROP_COL_TYPE = 2;
	private static final int METHOD_COL_NAME = 0;
	private static final int METHOD_COL_RETVAL = 1;
	private static final int METHOD_COL_ARGS = 2;
	private static final int QUAL_COL_NAME = 0;
	private static final int QUAL_COL_VALUE = 1;
	/**
	 * Client used for every class fetch, enumeration and child window; cn is the namespace those
	 * requests target and is replaced when a new namespace is selected.
	 */
	CIMClient cc;

	CIMNameSpace cn;
	JFrame mainFrame;
	FileDialog openFileDialog1;
	JTable propTable;
	JTable methodTable;

	JTable qualTable;
	TableModel propNames;
	TableModel methodValues;
	TableModel qualValues;
	CBROWNode root;
	/**
	 * Null whenever no class node is selected or the fetch failed; the Show and Execute query
	 * actions do nothing while it is null.
	 */
	CIMClass currentClass = null;
	CBROWInstance cbx;
	/**
	 * -1 means no qualifier row chosen; it is not reset on class change, so after switching
	 * classes the pane shows the same row index of the new class if that row exists.
	 */
	int currentQualifierIndex = -1;
	JTextArea qualifierDescriptionPane;

	public Frame getFrame() {
		return mainFrame;
	}

	protected JTree tree;
	protected DefaultTreeModel treeModel;

	JMenuItem menuItemShow;
	JMenuItem menuItemDel;
	JComboBox instanceNameList;
	JMenuItem MOFmenuItem;

	String classText;

	/**
	 * Any CIMException from loading the class tree propagates out, so no window is built when the
	 * initial enumeration fails.
	 */
	public CBROWTree(CIMClient cc, CIMNameSpace cn, DialogStatus st, String classText) throws CIMException {
		JMenuBar mbar;
		// The menu bar is built first because it creates menuItemExecute, which the selection
		// listeners below enable and disable.
		mbar = constructMenuBar();
		this.classText = classText;
		this.cc = cc;
		this.cn = cn;
		// Must run before the tree model is created, since the model wraps the root node that
		// loadTree builds.
		loadTree(st);
		// Create a panel that uses Box layout to contain the split pane

		JPanel bPanel = new JPanel();

		bPanel.setLayout(new BoxLayout(bPanel, BoxLayout.Y_AXIS));
		bPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

		// Create the class tree.
		treeModel = new DefaultTreeModel(root);
		tree = new JTree(treeModel);
		tree.addTreeSelectionListener(new TreeSelectionChangeListener());
		tree.setCellRenderer(new CBROWTreeCellRenderer());
		// A non-positive row height makes JTree ask the cell renderer for each row's own height.
		tree.setRowHeight(-1);

		// Create the scroll pane and add the tree to it.
		JScrollPane treeView = new JScrollPane();
		treeView.getViewport().add(tree);

		Dimension minimumSize = new Dimension(200, 200);
		treeView.setPreferredSize(minimumSize);

		// Add tabs for the properties, methods and qualifiers
		JTabbedPane jtp = new JTabbedPane();

		propNames = new TableModel(new String[] { "Key", "Name", "Type" });
		propTable = new JTable(propNames);
		jtp.addTab("Properties", null, new JScrollPane(propTable));

		methodValues = new TableModel(new String[] { "Name", "Return Value", "Parameters" });
		methodTable = new JTable(methodValues);
		jtp.addTab("Methods", null, new JScrollPane(methodTable));

		final ListSelectionModel methodSelection = methodTable.getSelectionModel();
		methodSelection.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		methodSelection.addListSelectionListener(new ListSelectionListener() {

			public void valueChanged(ListSelectionEvent e) {
				// Ignores a cleared selection (-1) and a repeat of the same row; currentMethod is
				// reset to -1 on each class change, so the first click on row 0 of a new class
				// still enables Execute.
				int i = methodSelection.getMaxSelectionIndex();
				if (currentMethod == i || i == -1) {
					return;
				}
				currentMethod = i;
				menuItemExecute.setEnabled(true);
			}

		});

		qualValues = new TableModel(new String[] { "Name", "Values" });
		qualTable = new JTable(qualValues);
		JScrollPane qualifierTableScroll = new JScrollPane(qualTable);

		qualifierDescriptionPane = new JTextArea();
		JScrollPane qualifierScroll = new JScrollPane(qualifierDescriptionPane);
		qualifierScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		qualifierDescriptionPane.setEditable(false);
		qualifierDescriptionPane.setLineWrap(true);
		qualifierDescriptionPane.setWrapStyleWord(true);

		final ListSelectionModel qualSelection = qualTable.getSelectionModel();
		qualSelection.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		qualSelection.addListSelectionListener(new ListSelectionListener() {

			public void valueChanged(ListSelectionEvent e) {
				int min = 0;
				int i = qualSelection.getMaxSelectionIndex();
				if (currentQualifierIndex == i || i == -1) {
					return;
				}
				currentQualifierIndex = i;
				// The Values column holds only strings added by the tree listener, with empty
				// strings in place of null values, so the cast is expected to succeed.
				qualifierDescriptionPane.setText((String) (qualValues.getValueAt(currentQualifierIndex, QUAL_COL_VALUE)));
			}

		});

		jtp.addTab("Qualifiers", null, new JSplitPane(JSplitPane.VERTICAL_SPLIT, qualifierTableScroll, qualifierScroll));

		// Add the scroll panes to a split pane.
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treeView, jtp);

		// Add the split pane to this panel.
		bPanel.add(splitPane);

		// display a tree, which on left side of the panel and
		// and table of properties, methods, and qualifiers on the right.
		mainFrame = new JFrame("openCIMOM Browser");
		mainFrame.getContentPane().add(BorderLayout.CENTER, bPanel);
		mainFrame.setJMenuBar(mbar);
		mainFrame.setBackground(Color.lightGray);
		mainFrame.setSize(500, 500);
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension s = mainFrame.getSize();
		// Centres the 500x500 frame, e.g. on a 1024x768 screen the location is (262, 134); pack()
		// below may then change the size but not this origin.
		mainFrame.setLocation((d.width - s.width) / 2, (d.height - s.height) / 2);
		mainFrame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}

		});
		mainFrame.pack();
		mainFrame.show();

		openFileDialog1 = new FileDialog(mainFrame);
		openFileDialog1.setMode(FileDialog.LOAD);
		openFileDialog1.setTitle("Open MOF");
	}

	/**
	 * Rebuilds all three tables for the class named by the selected tree node, or leaves them
	 * empty if there is none.
	 */
	class TreeSelectionChangeListener implements TreeSelectionListener {
		public void valueChanged(TreeSelectionEvent e) {
			// Columns are cleared before the fetch so stale rows vanish even when the new class
			// cannot be loaded.
			propNames.clearColumn(PROP_COL_KEY);
			propNames.clearColumn(PROP_COL_NAME);
			propNames.clearColumn(PROP_COL_TYPE);
			methodValues.clearColumn(METHOD_COL_NAME);
			methodValues.clearColumn(METHOD_COL_RETVAL);
			methodValues.clearColumn(METHOD_COL_ARGS);
			qualValues.clearColumn(QUAL_COL_NAME);
			qualValues.clearColumn(QUAL_COL_VALUE);

			DefaultMutableTreeNode node = getSelectedNode();
			if (node != null) {
				// The root node stands for the namespace, not a class, so selecting it is treated
				// as no selection.
				if ((node).getParent() == null) {
					node = null;
				}
			}
			CIMClass cc;

			if (node != null) {
				CIMObjectPath co = new CIMObjectPath(node.toString(), CBROWTree.this.cn.getNameSpace());
				try {
					cc = CBROWTree.this.cc.getClass(co, false);
				}
				catch (com.ibm.cim.CIMException ex) {
					// CIM errors are reported in a dialog; any other exception just leaves the
					// tables empty.
					CBROW.cimErrorMsg(mainFrame, "Failed to download class", ex);
					cc = null;
				}
				catch (Exception ex) {
					cc = null;
				}
			} else {
				cc = null;
			}

			if (cc == null) {
				propTable.revalidate();
				propTable.repaint();
				methodTable.revalidate();
				methodTable.repaint();
				qualTable.revalidate();
				qualTable.repaint();
				currentClass = null;
				currentMethod = -1;
				menuItemExecute.setEnabled(false);
				return;
			}
			currentMethod = -1;
			menuItemExecute.setEnabled(false);

			Vector p = cc.getAllProperties();

			for (int i = 0; i < p.size(); i++) {
				CIMProperty pp = (CIMProperty) (p.elementAt(i));

				// Every property adds exactly one value to each of the three columns, keeping the
				// columns the same length so each row lines up.
				if (pp.isKey()) {
					propNames.addValue(PROP_COL_KEY, "KEY");
				} else {
					propNames.addValue(PROP_COL_KEY, "");
				}
				propNames.addValue(PROP_COL_NAME, pp.getName());
				propNames.addValue(PROP_COL_TYPE, pp.getType().toString());
			}
			propTable.revalidate();
			propTable.repaint();
			currentClass = cc;

			Vector m = currentClass.getAllMethods();

			for (int i = 0; i < m.size(); i++) {
				CIMMethod mm = (CIMMethod) (m.elementAt(i));
				methodValues.addValue(METHOD_COL_NAME, mm.getName());
				methodValues.addValue(METHOD_COL_RETVAL, mm.getType().toString());
				//Collect up the MOF parameter strings into one long string
				Vector q = mm.getParameters();
				String methodParameters = new String();

				//Now add each line of the parameters, separated by commas,
				//to the parameter buffer
				for (int j = 0; j < q.size(); j++) {
					CIMParameter pp = (CIMParameter) (q.elementAt(j));
					if (j > 0)
						methodParameters = methodParameters.concat(",");
					// Parameters are joined as MOF type and name, separated by commas, e.g. a
					// uint32 a and a string b give "uint32 a,string b"; a method with no
					// parameters gets an empty string.
					methodParameters = methodParameters.concat(pp.getType().toMOF() + " " + pp.getName());
				}
				methodValues.addValue(METHOD_COL_ARGS, methodParameters);

			}
			methodTable.revalidate();
			methodTable.repaint();

			Vector v = currentClass.getQualifiers();
			for (int i = 0; i < v.size(); i++) {
				CIMQualifier cq = (CIMQualifier) (v.elementAt(i));
				qualValues.addValue(QUAL_COL_NAME, cq.getName());
				CIMValue cv = cq.getValue();

				// A null qualifier value is stored as an empty string so the rows stay aligned and
				// the description pane never receives null.
				if (cv != null) {
					qualValues.addValue(QUAL_COL_VALUE, cv.toString());
				} else {
					qualValues.addValue(QUAL_COL_VALUE, "");
				}
			}
			qualTable.revalidate();
			qualTable.repaint();

			String cqs;
			// The range check guards against an index kept from a previous class that had more
			// qualifiers.
			if (currentQualifierIndex >= 0 && currentQualifierIndex < v.size()) {
				cqs = (String) (qualValues.getValueAt(currentQualifierIndex, QUAL_COL_VALUE));
				if (cqs != null) {
					qualifierDescriptionPane.setText(cqs);
				} else {
					qualifierDescriptionPane.setText("");
				}
			} else {
				qualifierDescriptionPane.setText("");
			}
		}
	}

	/**
	 * Replaces root with a fresh namespace node each call, then fills it from an enumeration
	 * starting at classText; if the enumeration is null the root is left without children.
	 */
	private void loadTree(DialogStatus st) throws CIMException {

		root = new CBROWNode(cn.getNameSpace());

		Vector classV = new Vector();
		Enumeration classE;
		classE = cc.enumClass(new CIMObjectPath(classText, cn.getNameSpace()), true, true);

		if (classE != null) {
			while (classE.hasMoreElements()) {
				classV.addElement(classE.nextElement());
			}
		} else {
			return;
		}

		// Takes classes from the front one at a time and passes the remaining vector to
		// addCIMClass; the loop ends only once the vector is empty.
		while (classV.size() > 0) {
			CIMClass cimc = (CIMClass) (classV.elementAt(0));
			classV.removeElementAt(0);
			root.addCIMClass(cimc, classV);
		}

		return;
	}

	/**
	 * Lists namespaces found from \root\cimv2, falling back to a single entry holding the
	 * connected namespace when the enumeration is null or throws a CIMException.
	 */
	private String[] getNameSpaces() {

		// Collect the namespace names into an array
		String[] nsnamelist;

		// Start ns search at \root\cimv2
		try {
			Enumeration ise = cc.enumNameSpace(new CIMObjectPath("", "\\root\\cimv2"), true);
			Vector nsv = new Vector();

			if (ise == null) {
				// Use the connect namespace as the default
				nsnamelist = new String[1];
				nsnamelist[0] = cn.getNameSpace();
			} else {
				while (ise.hasMoreElements()) {
					String ns = (String) ise.nextElement();
					nsv.addElement(ns);
				}

				nsnamelist = new String[nsv.size()];

				// Transfer objects from the vector into the array
				for (int i = 0; i < nsv.size(); i++) {
					nsnamelist[i] = (String) nsv.elementAt(i);
				}
			}
		} catch (CIMException e) {
			nsnamelist = new String[1];
			nsnamelist[0] = cn.getNameSpace();
		}

		return nsnamelist;
	}

	private JMenuBar constructMenuBar() {
		JMenuBar mbar = new JMenuBar();

		JMenu menu = new JMenu("File");
		mbar.add(menu);
		JMenuItem mi = new JMenuItem("Exit");
		menu.add(mi).addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.exit(0);
			}
		});

		JMenu instmenu = new JMenu("Instances");
		mbar.add(instmenu);
		menuItemShow = instmenu.add(new JMenuItem("Show"));
		menuItemShow.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Offsets the instance window 30 pixels right and down from the main frame's
				// corner so it does not cover it exactly.
				Point p = CBROWTree.this.mainFrame.getLocationOnScreen();
				p.x = p.x + 30;
				p.y = p.y + 30;
				if (currentClass != null) {
					cbx = new CBROWInstance(CBROWTree.this.cc, CBROWTree.this.cn, currentClass, p);
				}
			}
		});

		menuItemExecute = instmenu.add(new JMenuItem("Execute method"));
		menuItemExecute.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				executeMethod();
			}
		});
		// Starts disabled; only selecting a method row enables it, which guarantees executeMethod
		// has a valid currentMethod.
		menuItemExecute.setEnabled(false);

		menuItemQuery = instmenu.add(new JMenuItem("Execute query"));
		menuItemQuery.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Point p = CBROWTree.this.mainFrame.getLocationOnScreen();
				if (currentClass != null) {
					QueryFrame qf = new QueryFrame(CBROWTree.this.cc, CBROWTree.this.cn, currentClass, p);
					qf.pack();
					qf.show();
				}
			}
		});

		menu = new JMenu("Help");
		mbar.add(menu);
		mi = menu.add(new JMenuItem("About"));
		mi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JOptionPane
					.showMessageDialog(
						CBROWTree.this.mainFrame,
						"openCIMOM Browser (c)1999-2001\n"
							+ "version 0.7\n\n"
							+ "Authors and contributors: \n"
							+ "Alex Sample, Jamie Example, Robin Placeholder, \n"
							+ "Casey Demo, Morgan Tester, Jordan Mock,\n"
							+ "Sample Corporation and many others..\n"
							+ "\n\n",
						"openCIMOM",
						JOptionPane.INFORMATION_MESSAGE);
			}
		});

		return mbar;
	}

	// Select a new namespace
	private void selectNameSpace(String n) {
		// Namespace names are compared case-insensitively, so selecting the same name in a
		// different case does nothing.
		if ((n == null)
			|| ((selectedNameSpace != null) && (selectedNameSpace.equalsIgnoreCase(n)))) {
			return; // This namespace is already selected
		}

		selectedNameSpace = n; // new namespace selected
		// Create a new CIM namespace identifier
		if (n != null) {
			// Keeps the current host and changes only the namespace name.
			cn = new CIMNameSpace(cn.getHost(), n);

			// Select the namespace name
			instanceNameList.setSelectedItem(n);

			// Now reload the class tree for the namespace
			try {
				// If loading fails, root is still the new empty namespace node, so the tree shows
				// that namespace with no classes.
				loadTree(null);
			} catch (com.ibm.cim.CIMException ex) {
				CBROW.cimErrorMsg(mainFrame, "Failed to fetch enumeration of classes", ex);

			}
			// Needed because loadTree creates a new root object; without it the model would keep
			// displaying the old tree.
			treeModel.setRoot(root);

			mainFrame.validate();
			mainFrame.repaint();
		}
	}

	String selectedNameSpace = null;

	/**
	 * Returns the last component of the selection path, or null when nothing is selected.
	 */
	protected DefaultMutableTreeNode getSelectedNode() {
		TreePath tp = tree.getSelectionPath();

		if (tp != null) {
			return (DefaultMutableTreeNode) (tp.getLastPathComponent());
		} else {
			return null;
		}
	}

	/* Invoke the method selected in the methods table */

	private void executeMethod() {
		// Reads the method name from the row chosen in the methods table and opens a CBROWMethod
		// window for the current class's path in the current namespace.
		String methodName = methodValues.getValueAt(currentMethod, METHOD_COL_NAME).toString();
		new CBROWMethod(mainFrame, currentClass, cc, new CIMObjectPath(currentClass.getName(), cn.getNameSpace()), methodName);
	}

	/**
	 * -1 means no method row selected; it is reset whenever the tree selection changes.
	 */
	int currentMethod = -1;
	JMenuItem menuItemExecute;
	JMenuItem menuItemQuery;
}
