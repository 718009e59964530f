/*
 * Implements a Swing window for browsing and editing the instances of one CIM class through a
 * CIMClient. updateInstanceList enumerates the class's instance paths into the left-hand key table
 * and records each path under its display string in stringToPaths. Selecting a row runs
 * loadInstanceList, which fetches that instance, and updateTable then fills the property, method,
 * related-object and association tabs from currentClass and currentInstance. Object-menu actions
 * save, create, refresh, delete and copy the current instance, or open the PropertyDisplay and
 * ReferenceDisplay dialogs. The flags newInstance, realInstance, doDeep and doRef, together with
 * currentIndex and currentMethod, are shared state that these methods read and reset, so any
 * change must keep them consistent with one another.
 */
package com.ibm.cimom.browser;

import com.ibm.cim.CIMClass;
import com.ibm.cim.CIMClient;
import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMMethod;
import com.ibm.cim.CIMNameSpace;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMParameter;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Editor window for the instances of currentClass. cimErrorMsg and updateColumn are not declared
 * here, so they come from CBROW or its ancestors.
 */
class CBROWInstance extends CBROW{

   /**
    * Label of the placeholder row that marks an unsaved new instance in the key table.
    * loadInstanceList matches it case-insensitively and ignores its selection.
    */
   static String STRING_NEW_INSTANCE = new String("New Instance");

   CIMClient cc;
   CIMNameSpace cn;
   JFrame mainFrame;

   JTable propKeyTable;
   JTable propValueTable;
   JTable methodTable;
   JTable relObjTable;
   JTable assocTable;

   TableModel propKeys;
   TableModel propValues;
   TableModel methods;
   TableModel relatedobjects;
   TableModel associations;

   CBROWNode root;

   /**
    * Class whose properties and methods define every row of the property and method tables.
    */
   CIMClass currentClass;					//Current class
   CIMObjectPath	currentInstancePath;
   CIMInstance		currentInstance;
   /**
    * -1 means no key row is loaded. loadInstanceList compares against it to skip a reselection, so
    * code that rebuilds the list resets it to -1 to force the next pick to load.
    */
   int				currentIndex = -1;	//current key selection
   /**
    * Row index into the methods table, read by executeMethod. It is -1 until the user picks a
    * method.
    */
   int				currentMethod = -1;	//current method selection

   /**
    * True while an instance built by newInstance() has not yet been created on the server. Leaving
    * it, by switching rows, starting another instance or closing the window, triggers a
    * save/discard prompt.
    */
   boolean newInstance = false;
   /**
    * Passed as the deep flag to enumInstances, both here and in ReferenceDisplay. It is toggled by
    * the Display Options radio items.
    */
   boolean doDeep = false;
   /**
    * When false, updateTable skips the related-object and association queries and disables tabs 2
    * and 3.
    */
   boolean doRef = false;

   JScrollPane scrollKeyPane;

   /**
    * True once currentInstance corresponds to an instance that exists on the server. updateTable
    * lists methods and loads related tabs only when it is set.
    */
   boolean realInstance = false;

   /**
    * Maps each listed path string back to its CIMObjectPath. It is replaced on every list refresh,
    * so a lookup only succeeds for strings from the current listing.
    */
   Hashtable stringToPaths = new Hashtable();

   JTabbedPane tabbedPane;

   JMenuItem menuItemExecute;
   JMenuItem menuItemSave;
   JMenuItem menuItemRefresh;
   JMenuItem menuItemCopy;
   JMenuItem menuItemSetProperty;
   JMenuItem menuItemGetProperty;
   JMenuItem menuItemReference;
   JMenuItem menuItemDelete;

   /**
    * Column indices of the property table. They follow the header order Key, Type, Name, Value,
    * not the order in which they are declared.
    */
   static int PROP_COL_KEY = 0;
   static int PROP_COL_NAME = 2;
   static int PROP_COL_VALUE = 3;
   static int PROP_COL_TYPE = 1;
   static int KEY_COL_NAME = 0;
   static int METHOD_COL_NAME = 0;
   static int METHOD_COL_RETVAL = 1;
   static int METHOD_COL_ARGS = 2;
   static int RELOBJ_COL_PATH = 0;
   static int ASSOC_COL_PATH = 0;

   /**
    * Preferred widths in pixels. The frame width is their sum, 200 + 400 = 600.
    */
   static int KEY_COL_SIZE = 200;
   static int PROP_COL_SIZE = 400;

/**
 * Builds the tables, tabs and menus, then fills the property table from the class alone, because
 * the currentInstance field is still null. It shows the frame and finally enumerates the
 * instances.
 */
public CBROWInstance(CIMClient cc, CIMNameSpace cn, CIMClass currentClass, Point pt)
{
	CIMInstance		currentInstance = null;
    this.currentClass = currentClass;
	this.cc = cc;
	this.cn = cn;

	JMenuBar bar = constructMenuBar();

	// Construct main display
	propKeys = new TableModel(new String[] {"Instances Available"});
	propKeyTable = new JTable(propKeys);
	// Don't autosize columns, want the horizontal scroll bar to appear
	propKeyTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	ListSelectionModel lsm = propKeyTable.getSelectionModel();
	lsm.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	lsm.addListSelectionListener(new ListSelectionListener() {
		public void valueChanged(ListSelectionEvent e) {
			// getMaxSelectionIndex gives -1 when the selection is cleared, and loadInstanceList
			// ignores that value.
			loadInstanceList(lsm.getMaxSelectionIndex());
		}
	});
	scrollKeyPane = new JScrollPane(propKeyTable);
	scrollKeyPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
	scrollKeyPane.setPreferredSize(new Dimension(KEY_COL_SIZE, 300));

	tabbedPane = new JTabbedPane();
  JScrollPane scrollPane;


	// Create properties tab
	propValues = new TableModel(new String [] {"Key", "Type", "Name",
   "Value"});
	propValueTable = new JTable(propValues);
   JScrollPane propertiesPane = new JScrollPane(propValueTable);
   tabbedPane.addTab("Properties", null, propertiesPane);

	// Create methods tab
	methods = new TableModel(new String[] {"Name", "Return Value", "Parameters"});
	methodTable = new JTable(methods);
  JScrollPane methodsPane = new JScrollPane(methodTable);
	tabbedPane.addTab("Methods", null, methodsPane);

   final ListSelectionModel methodsm = methodTable.getSelectionModel();
   methodsm.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
   methodsm.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
         int i = methodsm.getMaxSelectionIndex();
         // Ignores a cleared selection and a repeat of the same row, so execute is only re-enabled
         // by a real pick.
         if (currentMethod == i || i == -1)
         return;

         currentMethod = i;

         // Execute stays disabled until a method row is chosen, because executeMethod reads
         // currentMethod as a row index.
         menuItemExecute.setEnabled(true);
      }
   });

	// Create related objects tab
	relatedobjects = new TableModel(new String[] {"Paths of related objects"});
	relObjTable = new JTable(relatedobjects);
	// Don't autosize columns, want the horizontal scroll bar to appear
	relObjTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
   scrollPane = new JScrollPane(relObjTable);
	scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
	tabbedPane.addTab("Related objects", null, scrollPane);

	// Create Associations tab
	associations = new TableModel(new String[] {"Associations"});
	assocTable = new JTable(associations);
	// Don't autosize columns, want the horizontal scroll bar to appear
	assocTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
   scrollPane = new JScrollPane(assocTable);
	scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
	tabbedPane.addTab("Associations", null, scrollPane);

	// Splitpane to divide keys and properties
	JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
      scrollKeyPane, tabbedPane);

	// Initial divider position in pixels, narrower than the key pane's preferred width of 200.
	splitPane.setDividerLocation(150);

   mainFrame = new JFrame("Instance Editor - " + cn.getHost() + ":" +cn.getPort());
   mainFrame.getContentPane().add("Center", splitPane);
   mainFrame.setJMenuBar(bar);
   mainFrame.setBackground(Color.lightGray);
   mainFrame.setSize(KEY_COL_SIZE + PROP_COL_SIZE ,500);
   mainFrame.setLocation(pt.x + 30, pt.y + 30);
   // Closing is left to the window listener below, so an unsaved new instance can be kept by
   // choosing Cancel.
   mainFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
   mainFrame.addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent e) {
			Object[] options = {"Close", "Cancel"};
			// Only an unsaved new instance prompts; any other state disposes of the window at
			// once.
			if (newInstance) {
				int n = JOptionPane.showOptionDialog(mainFrame,
					"Do you wish to close the window and lose the instance?",
					"Close window",
					JOptionPane.DEFAULT_OPTION,
					JOptionPane.QUESTION_MESSAGE,
					null,
					options,
					options[1]);
				// Index 0 is "Close". "Cancel" and closing the dialog itself (CLOSED_OPTION, -1)
				// keep the window open.
				if (n == 0) {
					newInstance = false;
					realInstance = false;
					mainFrame.dispose();
				}
			} else {
				mainFrame.dispose();
			}
		}
	});
	// Order matters: the property table is filled before the frame is shown, and the server
	// enumeration runs only after the frame is visible.
	updateTable();
   mainFrame.show();
   updateInstanceList();
}

/*
   Called when the selection changes in the property key table.
   Save current instance.
   If a new instance object, ask if new instance should be created.
   If not, reload old instance.
*/
private final void loadInstanceList(int newIndex) {
	// Ignores a cleared selection (-1) and a reselection of the current row. An index past the end
	// is clamped to the last row, and nothing happens when the list is empty.
	int modIndex = 0;
	// Clamps an index past the end to the last row. For example, newIndex 5 with 3 rows becomes 2.
	// deleteInstance relies on this when the last row has gone.
	if (newIndex >= propKeys.getRowCount())
		newIndex = propKeys.getRowCount() - 1;

	// With an empty list the clamp above yields -1, and this return stops any lookup.
	if (propKeys.getRowCount() == 0)
		return;

	// currentIndex is updated before any prompt. Cancel paths rebuild the list instead of
	// restoring the old index.
	if (currentIndex != newIndex && newIndex != -1) {
		currentIndex = newIndex;
		Object	o = propKeys.getValueAt(currentIndex, KEY_COL_NAME);
		String strKey = (String)o;

	  /*
		  Don't expect to do anything for new instance selected.
		  We highlight it soon anyways.
	   */
		if(strKey.equalsIgnoreCase(STRING_NEW_INSTANCE))
			return;
		else {
			// Save old instance if valid
			boolean ignoreInstance = false;
			// Leaving an unsaved new instance offers save, cancel or discard. The default button
			// is Cancel (options[1]).
			if (newInstance) {
				Object[] options = {"Save Instance", "Cancel", "Ignore Creation"};
				int n = JOptionPane.showOptionDialog(mainFrame,
					"Do you wish to save the instance that is being created?",
					"Save new instance",
					JOptionPane.YES_NO_OPTION,
					JOptionPane.ERROR_MESSAGE,
					null,
					options,
					options[1]);
				// On a failed save the list is rebuilt and the switch is abandoned, so the new
				// instance stays in currentInstance.
				if (n == 0) {
					if (saveInstance() != 0) {
						updateInstanceList();
						return;
					}
				} else if (n == 1 || n == JOptionPane.CLOSED_OPTION) {
					// Rebuilding the list re-adds and reselects the placeholder row, undoing the
					// user's click.
					updateInstanceList();
					return;
				} else if (n == 2) {
					// Discarding clears newInstance so the rebuild at the end drops the
					// placeholder row.
					ignoreInstance = true;
					newInstance = false;
				}

			}

			// Load new instance
			try {
				// The key cell holds the path's toString(), so stringToPaths turns it back into
				// the path object for the server call.
				currentInstancePath = (CIMObjectPath)stringToPaths.get(strKey);
				if (currentInstancePath == null)
					throw new CIMException(CIMException.CIM_ERR_FAILED,
						"Could not locate object");
				// Fetches the instance without the local-only restriction, using false as the
				// second argument.
				currentInstance = cc.getInstance(currentInstancePath, false);
			} catch (CIMException ce2) {
				cimErrorMsg(mainFrame,
					"Failed to load instance " + currentInstancePath,
					ce2);
			};
			// Marks the loaded instance as server-backed and makes the Value column editable
			// before the tables are redrawn.
			realInstance = true;
			propValues.setColumnEditable(PROP_COL_VALUE, true);
			// Clears any method pick, because the method rows are rebuilt by updateTable and the
			// old index may no longer match.
			currentMethod = -1;
         methodTable.clearSelection();
			updateTable();
			menuItemSave.setEnabled(true);
			instanceNowValid(true);
			menuItemExecute.setEnabled(false);
			// Only after a discard is the list rebuilt, to remove the placeholder row.
			if (ignoreInstance)
				updateInstanceList();
		}
	}
}

/*
 *   Ask CIM server for all instances of the given class.
 *   Create table to place in first column, and put instance reference names
 *   in it.
 *
 *   Some people are concerned that if the enumeration is very very long,
 *   we shouldn't bother with listing it here.  Possible fail-safe here.
 *
 *   Ignore <new instance> entry while doing this.
 */
   public void updateInstanceList() {

	// With no class there is nothing to enumerate and the table is left untouched.
	if(currentClass == null)
		return;
	int i = 0;
	Object	o;

   try {
		CIMObjectPath objPath = new CIMObjectPath(
			currentClass.getName(), cn.getNameSpace());

	   // A fresh map replaces the old one, so stale path strings no longer resolve after a
	   // refresh.
	   stringToPaths = new Hashtable();
		Enumeration enumeration = cc.enumInstances(objPath, doDeep);

		// Clears the key column before refilling it. If enumInstances throws, the column and map
		// keep whatever had been added before the error.
		propKeys.clearColumn(KEY_COL_NAME);

		if (enumeration != null) {
			while (enumeration.hasMoreElements()) {
				o = enumeration.nextElement();

				// Only elements that are CIMObjectPath are listed, and i counts just those rows.
				if (o instanceof CIMObjectPath) {
					String cop = ((CIMObjectPath)o).toString();
					stringToPaths.put(cop, o);
					updateColumn(cop, propKeyTable, 0);
					i++;
				}
			}
		}
	} catch (CIMException ce2) {
		cimErrorMsg(mainFrame, "Failed to fetch enumeration of instances",ce2);
	}

	// After i listed paths, row i is the row following them, which is where the placeholder is
	// expected to land. Selecting it highlights the unsaved instance.
	if (CBROWInstance.this.newInstance) {
		propKeys.addValue(0, CBROWInstance.STRING_NEW_INSTANCE);
		propKeyTable.addRowSelectionInterval(i, i);
	}

	propKeyTable.revalidate();
	propKeyTable.repaint();
}

	public void updateTable() {
		// Rebuilds every tab from currentClass, taking values from currentInstance when one is
		// loaded. Each class property yields one row, in which Value is "" when there is no
		// instance, no such property on it, or a null value.
		Vector allProps = currentClass.getAllProperties();
		String name;
		CIMProperty instProp;

		propValues.clearColumn(PROP_COL_TYPE);
		propValues.clearColumn(PROP_COL_NAME);
		propValues.clearColumn(PROP_COL_VALUE);
		propValues.clearColumn(PROP_COL_KEY);
		// The four columns are refilled in step, one addValue each per property, so row i of every
		// column describes the same property.
		for ( int i = 0 ; i < allProps.size() ; i++ ) {
			CIMProperty prop = (CIMProperty)allProps.elementAt(i);
			name = prop.getName();
         String strVal = new String();

			if (prop.isKey())
				propValues.addValue(PROP_COL_KEY, "KEY");
			else
				propValues.addValue(PROP_COL_KEY, "");
			propValues.addValue(PROP_COL_NAME, name);
			propValues.addValue(PROP_COL_TYPE, prop.getType().toString());

			if (currentInstance != null) {
				instProp = currentInstance.getProperty(name);
				if (instProp != null) {
					CIMValue value = instProp.getValue();

					if (value != null && value.getValue() != null) {
						CIMDataType type = value.getType();

						// Array values are shown as one comma-joined string. For example, an int[]
						// {1, 2, 3} becomes "1,2,3", and processValue splits that text again when
						// the instance is saved.
						if (type.isArrayType()) {
							Object object = value.getValue();
							strVal = "";
							if (object.getClass().isArray()) {

								// Primitive and object arrays are both read through reflection, so
								// one loop covers every element type.
								int n = java.lang.reflect.Array.getLength(object);
								for ( int j = 0 ; j  < n ; j++ ) {
									String strValIn =
                              java.lang.reflect.Array.get(object, j).toString();
                           if ( j == 0 )
                              strVal = strValIn;
                           else
                              strVal = strVal.concat("," + strValIn);
								}
							} else {
                        // A non-array value of an array type is taken to be a Vector. Its null
                        // elements are written as the text "null".
                        Vector objects = (Vector)value.getValue();
                        String strValIn;
								for ( int j = 0 ; j < objects.size() ; j++) {
                           Object objectTemp = objects.elementAt(j);
                           if(objectTemp != null)
                              strValIn = objectTemp.toString();
                           else
                              strValIn = "null";
                           if ( j == 0 )
                              strVal = strValIn;
                           else
                              strVal = strVal.concat("," + strValIn);
								}
							}
							propValues.addValue(PROP_COL_VALUE, strVal);
						} else if (type.isReferenceType()) {
                     // Reference values are shown as the path's string form, which processValue
                     // parses back on save.
                     CIMObjectPath cop = (CIMObjectPath)value.getValue();
                     strVal = cop.toString();
							propValues.addValue(PROP_COL_VALUE, strVal);
                  }else {
							propValues.addValue(PROP_COL_VALUE, value.getValue().toString());
						}
					} else {
						propValues.addValue(PROP_COL_VALUE, "");
					}
				} else {
					propValues.addValue(PROP_COL_VALUE, "");
				}
			} else {
				propValues.addValue(PROP_COL_VALUE, "");
			}
		}
		propValueTable.revalidate();
		propValueTable.repaint();

		// Update the methods list
		Vector allMeths = currentClass.getAllMethods();
		CIMMethod meth;

		methods.clearColumn(METHOD_COL_NAME);
		methods.clearColumn(METHOD_COL_RETVAL);
		methods.clearColumn(METHOD_COL_ARGS);
		// Methods are listed only for an instance that exists on the server. A new, unsaved
		// instance shows an empty methods tab.
		if (realInstance) {
			for ( int i = 0 ; i < allMeths.size() ; i++ ) {
				meth = (CIMMethod)(allMeths.elementAt(i));
				methods.addValue(METHOD_COL_NAME, meth.getName());
				methods.addValue(METHOD_COL_RETVAL, meth.getType().toString());
                // Get parameter list
                Vector parms = meth.getParameters();
                CIMParameter parm;
                String str = new String();

                // Builds the parameter text as "type name" pairs joined by commas, with the type
                // written in its MOF form.
                for ( int j = 0 ; j < parms.size() ; j++) {
                    parm = (CIMParameter)parms.elementAt(j);
                    if ( j > 0 )
                       str = str.concat(",");
                    str = str.concat(parm.getType().toMOF() + " " + parm.getName());
                }
                methods.addValue(METHOD_COL_ARGS, str);
	        }
     }
	 methodTable.revalidate();
	 methodTable.repaint();

	// Related objects and associations are fetched only when the display option is on, which saves
	// two server round trips per selection when it is off.
	if (doRef) {
		// Now load the related objects and associators
		relatedobjects.clearColumn(RELOBJ_COL_PATH);
		try {
			if (realInstance && currentInstance != null) {
				// The query path is rebuilt from the instance's class name and key values and
				// placed in the window's namespace, rather than reusing currentInstancePath.
				CIMObjectPath cop = new CIMObjectPath(
					currentInstance.getClassName(),
					currentInstance.getKeyValuePairs());
				cop.setNameSpace(cn.getNameSpace());
				// associatorNames is called with all four filters null, so associated instances of
				// every kind are listed.
				Enumeration enumeration = cc.associatorNames(
							cop, null, null, null, null);

				if (enumeration != null) {
					while (enumeration.hasMoreElements()) {
						CIMObjectPath ncop = (CIMObjectPath)enumeration.nextElement();
						updateColumn(ncop.toString(), relObjTable, RELOBJ_COL_PATH);
					}
				}
				relObjTable.revalidate();
				relObjTable.repaint();
				tabbedPane.setEnabledAt(2, true);
			}
		} catch (CIMException ce2) {
			cimErrorMsg(mainFrame, "Failed to get related objects", ce2);
		}
		associations.clearColumn(ASSOC_COL_PATH);
		try {
			if (realInstance && currentInstance != null) {
				CIMObjectPath cop = new CIMObjectPath(
					currentInstance.getClassName(),
					currentInstance.getKeyValuePairs());
				cop.setNameSpace(cn.getNameSpace());
				// referenceNames lists the association instances that refer to this instance,
				// again with no class or role filter.
				Enumeration enumeration = cc.referenceNames(cop, null, null);

				if (enumeration != null) {
					while (enumeration.hasMoreElements()) {
						CIMObjectPath ncop = (CIMObjectPath)enumeration.nextElement();
						updateColumn(ncop.toString(), assocTable, ASSOC_COL_PATH);
					}
				}
				assocTable.revalidate();
				assocTable.repaint();
				tabbedPane.setEnabledAt(3, true);
			}
		} catch (CIMException ce2) {
			cimErrorMsg(mainFrame, "Failed to get associations", ce2);
		}
	} else {
		// Tabs 2 and 3 are Related objects and Associations. If one of them was showing, the view
		// moves back to Properties.
		tabbedPane.setEnabledAt(2, false);
		tabbedPane.setEnabledAt(3, false);
		// If we disabled the visible tab, change the selected option
		if (tabbedPane.getSelectedIndex() > 1)
			tabbedPane.setSelectedIndex(0);
	}
	}

/**
 * Builds the File, Object and Display Options menus. Object items start disabled until an instance
 * is loaded.
 */
private JMenuBar constructMenuBar() {
	// Builds the File, Object and Display Options menus. Items that need a loaded instance start
	// disabled.
	JMenuBar jmb = new JMenuBar();
	JMenu menu = new JMenu("File");
	JMenu menu2 = new JMenu("Object");


	jmb.add(menu);
	JMenuItem item = menu.add(new JMenuItem("Exit") );
	item.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			mainFrame.dispose();
		}
	});
	jmb.add(menu2);

	// Save is enabled by loadInstanceList and newInstance once there is something to save.
	menuItemSave = menu2.add(new JMenuItem("Save Instance"));
	menuItemSave.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {saveInstance();}});
	menuItemSave.setEnabled(false);

	item = menu2.add(new JMenuItem("Create New Instance"));
	item.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {newInstance();}});

	item = menu2.add(new JMenuItem("Refresh List"));
	item.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			refreshInstanceList();
		}});

	// The Refresh, Copy, Delete, Get/Set Property and Reference items are switched together by
	// instanceNowValid.
	menuItemRefresh = menu2.add(new JMenuItem("Refresh Instance"));
	menuItemRefresh.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			refreshInstance();
		}});
	menuItemRefresh.setEnabled(false);

	menuItemCopy = menu2.add(new JMenuItem("Copy CIMObjectPath to Clipboard"));
	menuItemCopy.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			copyCOP2ClipBoard();
		}});
	menuItemCopy.setEnabled(false);

	menuItemDelete = menu2.add(new JMenuItem("Delete Instance"));
	menuItemDelete.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			deleteInstance();
		}});
	menuItemDelete.setEnabled(false);

	// Get and set property here
	menuItemGetProperty = menu2.add(new JMenuItem("Get Property Value"));
	menuItemGetProperty.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {getProperty();}});
	menuItemGetProperty.setEnabled(false);

	menuItemSetProperty = menu2.add(new JMenuItem("Set Property Value"));
	menuItemSetProperty.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {setProperty();}});
	menuItemSetProperty.setEnabled(false);

	menuItemExecute = menu2.add(new JMenuItem("Execute method"));
	menuItemExecute.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {executeMethod();}});
	menuItemExecute.setEnabled(false);

	menuItemReference = menu2.add(new JMenuItem("Reference Browser"));
	menuItemReference.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {browseReferences();}});
	menuItemReference.setEnabled(false);

	// Menu for display options
	JMenu menuDisplay = new JMenu("Display Options");
	jmb.add(menuDisplay);

	// The two radio items are not placed in a ButtonGroup, so each listener clears the other
	// item's selection by hand.
	final JRadioButtonMenuItem jRadioMenuItemShallow = new JRadioButtonMenuItem("Shallow (class only)");
	final JRadioButtonMenuItem jRadioMenuItemDeep = new JRadioButtonMenuItem("Deep (include children)");
	jRadioMenuItemShallow.setSelected(true);
	item = menuDisplay.add(jRadioMenuItemShallow);
	item.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// The instance list is refetched only when the mode actually changes.
			if (doDeep != false) {
				doDeep = false;
				refreshInstanceList();
			}
			jRadioMenuItemDeep.setSelected(false);
			jRadioMenuItemShallow.setSelected(true);
		}});
	item = menuDisplay.add(jRadioMenuItemDeep);
	item.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			if (doDeep != true) {
				doDeep = true;
				refreshInstanceList();
			}
			doDeep = true;
			jRadioMenuItemShallow.setSelected(false);
			jRadioMenuItemDeep.setSelected(true);
		}});
	menuDisplay.add(new JSeparator());

	// The checkbox state mirrors doRef. Toggling it refetches the current instance so the related
	// tabs are reloaded or disabled.
	final JCheckBoxMenuItem jRefItem = new JCheckBoxMenuItem("Include Related objects/Associations");
	jRefItem.setSelected(doRef);
	item = menuDisplay.add(jRefItem);
	item.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			doRef = !doRef;
			jRefItem.setSelected(doRef);
			refreshInstance();
		}});

	return jmb;
}

	/**
	 * Enables or disables together the Object-menu items that act on currentInstancePath. Save and
	 * Execute are handled separately by their callers.
	 */
	private void instanceNowValid(boolean valid) {
		menuItemReference.setEnabled(valid);
		menuItemRefresh.setEnabled(valid);
		menuItemGetProperty.setEnabled(valid);
		menuItemSetProperty.setEnabled(valid);
		menuItemDelete.setEnabled(valid);
		menuItemCopy.setEnabled(valid);
	}

	/**
	 * Converts text from a table cell or text field into a CIMValue of the property's type.
	 * References are parsed into a path in this namespace, arrays are split into a Vector of
	 * strings, and other values are wrapped as given. It returns null when a reference cannot be
	 * parsed.
	 */
	private CIMValue processValue(Object val, CIMDataType type) {
		CIMValue value;
		// Reference text is parsed into an object path and tied to this window's namespace. A
		// parse error is reported, and null is returned.
		if (type.isReferenceType()) {
			try {
				CIMObjectPath cop = new CIMObjectPath();
				cop.parse((String)val);
				cop.setNameSpace(cn.getNameSpace());
				value = new CIMValue(cop, CIMDataType.getPredefinedType(CIMDataType.REFERENCE));
			} catch (CIMException ce) {
				cimErrorMsg(mainFrame, "Failed to create reference value", ce);
				value = null;
			}
		} else if (type.isArrayType()) {
			// Split on commas; a backslash skips the following character
			Vector openWith = new Vector();
			String str = val.toString();
			int count = 0;
			int i;
			boolean prev = false;
			char[] array = str.toCharArray();
			// Splits on commas. A backslash makes the next character be skipped, so "\," stays
			// inside the current piece. The backslash itself is kept: "a,b\,c" gives "a" and
			// "b\,c".
			for ( i = 0 ; i < array.length; i++) {
				char c = array[i];
				// The character after a backslash is passed over and never treated as a separator.
				if (prev) {
					prev = false;
					continue;
				}
				switch(c) {
				case '\\':
				// We allow escaped escape characters
					prev = true;
					break;
				case ',':
					// Takes the text from count up to the comma. For "x,y", the first comma at i=1
					// yields "x" and moves count to 2.
					openWith.addElement(new String(array, count, i - count));
					count = i + 1;
					break;
				default:
					break;
				}
			}
			// Remaining text after the last separator
				openWith.addElement(new String(array, count, i - count));
			// The text after the final comma has already been added, so empty input gives one
			// empty string and "x," ends with an empty string.
			value = new CIMValue(openWith, type);
		} else {
			value = new CIMValue(val, type);
		}
		return value;
	}

	/**
	 * Writes every non-null Value cell back into currentInstance, then either creates the instance
	 * on the server or updates it there. Returns 0 on success and -1 on failure; callers such as
	 * loadInstanceList test for a non-zero result.
	 */
	private int saveInstance() {
		int rc = 0;
		CIMValue value;

		// Returns -1 when nothing is loaded, before any server call.
		if (currentInstance == null)
			return -1;

		// Every row is written back, not only edited ones, so each value passes through
		// processValue again.
		for(int i = 0 ; i < propValues.getRowCount() ; i++) {
			String name = (String)propValues.getValueAt(i, PROP_COL_NAME);
			Object val = propValues.getValueAt(i, PROP_COL_VALUE);
			if (val != null) {
				CIMProperty prop = currentClass.getProperty(name);

				if (prop != null) {
					value = processValue(val, prop.getType());
					currentInstance.setProperty(name, value);
				} else {
					// A row name missing from the class stops the save with -1. Rows already
					// written stay set on currentInstance.
					return -1;
				}
			}
		}
		// A new instance needs an object path built from its key properties before it can be
		// created.
		if (newInstance) {
			// Lets wack together a CIMObjectPath to use
			try {
				Vector vec = currentInstance.getKeyValuePairs();
				Vector keys = new Vector();
				int i;
				for ( i = 0 ; i < vec.size() ; i++) {
					// The key properties are cloned, so the path holds its own copies rather than
					// sharing the instance's property objects.
					keys.addElement((CIMProperty)((CIMProperty)vec.elementAt(i)).clone());
				}
				currentInstancePath = new CIMObjectPath(
					currentInstance.getClassName(), keys);
				currentInstancePath.setNameSpace(cn.getNameSpace());
				// Creation errors are shown in a dialog, and the flags are left unchanged, so the
				// user can edit and retry.
				cc.createInstance(currentInstancePath, currentInstance);
			} catch (CIMException ce) {
					JOptionPane.showMessageDialog(mainFrame,
					ce.toString(),
					"Instance not created",
					JOptionPane.ERROR_MESSAGE);
				rc = -1;
				return rc;
			}
			// Creation succeeded, so the instance now counts as real. The list is refetched to
			// show its new path in place of the new-instance row, whose index no longer names the
			// loaded instance.
			newInstance = false;
			realInstance = true;
			currentIndex = -1;

			instanceNowValid(true);
			updateInstanceList();
			updateTable();
		} else {
			try {
				// An existing instance is updated in place at the path it was loaded from.
				cc.setInstance(currentInstancePath, currentInstance);
			} catch (CIMException ce2) {
				cimErrorMsg(mainFrame, "Failed to update instance", ce2);
				return -1;
			}
			realInstance = true;
		}
		return rc;
	}

	/**
	 * Starts editing a blank instance of currentClass. An unsaved new instance is saved or
	 * discarded first, using the same prompt as loadInstanceList.
	 */
	private void newInstance() {
		// Save old instance if dirty
		CIMProperty prop = new CIMProperty();

		if (newInstance) {
			Object[] options = {"Save Instance", "Cancel", "Ignore Creation"};
			int n = JOptionPane.showOptionDialog(mainFrame,
				"Do you wish to save the instance that is being created?",
				"Save new instance",
				JOptionPane.YES_NO_OPTION,
				JOptionPane.ERROR_MESSAGE,
				null,
				options,
				options[1]);
			if (n == 0) {
				if (saveInstance() != 0)
					return;
			} else if (n == 1 || n == JOptionPane.CLOSED_OPTION) {
				return;
			} else if (n == 2) {
				newInstance = false;
			}
		}

		// currentClass.newInstance() supplies the blank instance. realInstance false keeps the
		// methods and related tabs empty until it is saved.
		currentInstance = currentClass.newInstance();
		newInstance = true;
		realInstance = false;
		propValues.setColumnEditable(PROP_COL_VALUE, true);
		currentMethod = -1;
		methodTable.clearSelection();
		menuItemExecute.setEnabled(false);
		// The list is rebuilt with newInstance already true, so the placeholder row is added and
		// selected.
		updateInstanceList();
		updateTable();
		// Instance-path actions are disabled because no path exists yet. Save and Reference are
		// re-enabled afterwards, and this order matters, since instanceNowValid(false) would
		// otherwise switch Reference off.
		instanceNowValid(false);
		menuItemSave.setEnabled(true);
		menuItemReference.setEnabled(true);
	}

	private void refreshInstanceList() {
		updateInstanceList();
	}

	/**
	 * Refetches currentInstance from its path. On failure the previous instance is kept, and the
	 * tables are redrawn either way.
	 */
	private void refreshInstance() {
		try {
			currentInstance = cc.getInstance(currentInstancePath, false);
		} catch (CIMException ce2) {
			JOptionPane.showMessageDialog(mainFrame,
				"Failed to retrieve the instance:\n" + currentInstancePath,
				"Error", JOptionPane.OK_OPTION);
		}
		updateTable();
	}

	/**
	 * Puts the path's string form on the system clipboard, with the same StringSelection acting as
	 * both contents and owner.
	 */
	private void copyCOP2ClipBoard() {
		StringSelection ss = new StringSelection(currentInstancePath.toString());
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, ss);
	}

	/**
	 * Uses the name in column 0 of the selected method row, so currentMethod must be a valid row
	 * index, which the Execute item's enabling ensures.
	 */
	private void executeMethod() {
		String methName = methods.getValueAt(currentMethod,0).toString();
		CBROWMethod meth = new CBROWMethod(mainFrame, currentClass, cc,
			currentInstancePath, methName);
	}

	/**
	 * Deletes the instance at currentInstancePath, rebuilds the list, then loads whichever row now
	 * sits at the deleted row's index.
	 */
	private void deleteInstance() {
		try {
			cc.deleteInstance(currentInstancePath);
		} catch (CIMException ce2) {
			JOptionPane.showMessageDialog(mainFrame,
				"Failed to delete the instance:\n" + currentInstancePath,
				"Error", JOptionPane.OK_OPTION);
		}
		// currentIndex is cleared first so that loadInstanceList treats the old index as a new
		// pick rather than a reselection.
		int currentInst = currentIndex;
		currentIndex = -1;
		currentMethod = -1;
		updateInstanceList();
		instanceNowValid(false);
		// Pick entry to select
		loadInstanceList(currentInst);
		// loadInstanceList clamps the index. Deleting row 4 of 5 leaves rows 0 to 3, so row 3 is
		// loaded and selected. With an empty list currentIndex stays -1 and nothing is selected.
		if (currentIndex >= 0)
			propKeyTable.addRowSelectionInterval(currentIndex, currentIndex);
      updateTable();
	}

	/**
	 * Opens a modal dialog that only reads properties from the server. setProperty opens the same
	 * dialog with editing enabled.
	 */
	private void getProperty() {
		PropertyDisplay propDisplay = new PropertyDisplay(currentInstancePath, false);
	}

	private void setProperty() {
		PropertyDisplay propDisplay = new PropertyDisplay(currentInstancePath, true);
	}

	/**
	 * ReferenceDisplay throws when the instance has no reference-typed properties, and this catch
	 * turns that into a message.
	 */
	private void browseReferences() {
		try {
			ReferenceDisplay reference = new ReferenceDisplay(
				currentInstancePath);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(mainFrame,
				"No references are defined on this instance",
				"Error", JOptionPane.OK_OPTION);
		}
	}
	/**
	 * Modal dialog to read, and optionally write, single property values of the current instance
	 * directly on the server through getProperty and setProperty calls.
	 */
	class PropertyDisplay  {

		CIMObjectPath objPath;
		String methodName;
		JDialog argFrame;
		int PROPVAL_COL_WIDTH = 300;
		int PROPVAL_COL_MARGIN = 20;
		int PROPVAL_COL_HEIGHT = 300;
		int PROPVAL_COL_BHEIGHT = 100;
		Vector in = new Vector();
		Vector out = new Vector();

		PropertyDisplay(CIMObjectPath path, boolean set) {
			objPath = path;

			String title;
			if (set)
				title = "Set Property Value";
			else
				title = "Get Property Value";
			// The dialog is modal, so show() at the end of the constructor blocks until it is
			// disposed.
			argFrame = new JDialog(mainFrame, title, true);
			Point pt = mainFrame.getLocationOnScreen();
			argFrame.setLocation(pt.x + 30, pt.y + 30);

			// Pick a property
			// Here we require a property return value
			JPanel panelProperties = new JPanel();
			GridBagLayout gbl = new GridBagLayout();
			GridBagConstraints gbc = new GridBagConstraints();

			panelProperties.setLayout(gbl);

			// Offers every property of the class, including ones the instance itself may not
			// carry.
			Vector vec = currentClass.getAllProperties();
			String[] properties = new String [vec.size()];

			// Get the property names
			for (int i = 0 ; i < vec.size() ; i++)
				properties[i] = ((CIMProperty)vec.elementAt(i)).getName();

			// Create property list
			final JComboBox propList = new JComboBox(properties);
			final JTextField value = new JTextField(15);
			value.setEditable(set);
			// Picking another property fetches its current value from the server.
			propList.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					JComboBox c = (JComboBox)e.getSource();
					String property = (String)c.getSelectedItem();

					value.setText(getPropertyValue(property));
				}});
			// Pressing Enter in the field sends its text to the server for the selected property.
			// In get mode the field is not editable.
			value.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					JTextField t = (JTextField)e.getSource();
					String property = (String)propList.getSelectedItem();

					setPropertyValue(property, t.getText());
				}});
			// Shows the value of the initially selected first property before the dialog opens.
			value.setText(getPropertyValue((String)propList.getSelectedItem()));

			// Create refresh button
			JButton refresh = new JButton(" Refresh ");
			refresh.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					String property = (String)propList.getSelectedItem();

					value.setText(getPropertyValue(property));
				}});

			// Create OK/Dismiss button
			JButton button = new JButton("OK");
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					argFrame.dispose();
				}});

			// Set the constraints
			gbc.insets = new Insets(10, 10, 10, 10);
			gbc.weightx = 0.5;
			gbc.weighty = 0.2;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbl.setConstraints(propList, gbc);
			panelProperties.add(propList);

			gbc.gridx = 1;
			gbc.gridy = 0;
			gbl.setConstraints(value, gbc);
			panelProperties.add(value);

			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.fill = GridBagConstraints.NONE;
			gbc.anchor = GridBagConstraints.WEST;
			gbl.setConstraints(refresh, gbc);
			panelProperties.add(refresh);

			gbc.gridx = 1;
			gbc.gridy = 2;
			gbc.anchor = GridBagConstraints.SOUTHEAST;
			gbl.setConstraints(button, gbc);
			panelProperties.add(button);

			argFrame.getContentPane().add(panelProperties);
			argFrame.pack();
			argFrame.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent we) {
					argFrame.dispose();
				}});
			// The main property table is redrawn before the modal dialog blocks.
			updateTable();
			argFrame.show();
		}
		/**
		 * Fetches the value from the server and returns its text; returns "" on a null value or
		 * an error.
		 */
		private String getPropertyValue(String p) {
			// Reads through currentInstancePath rather than objPath; the two are the same path
			// when opened from getProperty or setProperty.
			try {
				CIMValue value = cc.getProperty(currentInstancePath, p);
				if (value == null)
					return "";
				else
					return value.getValue() == null ? "" : value.getValue().toString();
			} catch (CIMException ce) {
				cimErrorMsg(argFrame, "Failed to fetch property " + p, ce);
				return "";
			}
		}
		/**
		 * Converts the text through processValue using the class's declared type for the property,
		 * then writes it to the server.
		 */
		private void setPropertyValue(String propertyName, String newValue) {
			try {
				cc.setProperty(currentInstancePath, propertyName,
					processValue(newValue, currentClass.getProperty(propertyName).getType()));
			} catch (CIMException ce) {
				cimErrorMsg(argFrame, "Failed to set property " + propertyName, ce);
			}
		}
	}

	/**
	 * Modal dialog for pointing one reference-typed property of currentInstance at an instance
	 * chosen from the referenced class.
	 */
	class ReferenceDisplay {

		CIMObjectPath objPath;
		JDialog argFrame;
		final JComboBox RefValList;
		// Layout constants
		final int PROPVAL_COL_WIDTH = 300;
		final int PROPVAL_COL_MARGIN = 20;
		final int PROPVAL_COL_HEIGHT = 300;
		final int PROPVAL_COL_BHEIGHT = 100;
		final int VERT_MARGIN = 10;
		final int HORIZ_MARGIN = 10;
		final int VERT_SPACER = 10;
		final int HORIZ_SPACER = 40;
    Vector in = new Vector();
		Vector out = new Vector();
		/**
		 * Maps each listed path string to its path object. It is rebuilt each time the candidate
		 * list is reloaded.
		 */
		Hashtable refsToPaths = new Hashtable();

		ReferenceDisplay(CIMObjectPath objPath) {
      int count=0;

			// Only reference properties present on currentInstance are offered. The constructor
			// throws IllegalStateException when there are none.
			final Vector properties = currentInstance.getProperties();

			for ( int i = 0 ; i < properties.size() ;i++) {
				CIMProperty iproperty = (CIMProperty)properties.elementAt(i);
				if (iproperty.getType().isReferenceType()) {
					count++;
				}
			}

			if (count == 0)
				throw new IllegalStateException();

			this.objPath = objPath;

			String title;
			title = "Edit References";

			argFrame = new JDialog(mainFrame, title, true);
			Point pt = mainFrame.getLocationOnScreen();
			argFrame.setLocation(pt.x + 30, pt.y + 30);
			// Create actual panel here
			JPanel panelRefs = new JPanel();
			JPanel panelContents = new JPanel();
			panelContents.setLayout(new BoxLayout(panelContents, BoxLayout.Y_AXIS));
			panelContents.setAlignmentX(Component.LEFT_ALIGNMENT);

			JPanel panelRefRow1 = new JPanel();
			panelRefRow1.setLayout(new BoxLayout(panelRefRow1, BoxLayout.X_AXIS));
			panelRefRow1.setAlignmentX(Component.LEFT_ALIGNMENT);

			// A second pass fills the array sized by the first count, keeping the same property
			// order.
			String[] Properties = new String [count];
			int index = 0;
			CIMProperty iproperty;

			for ( int i = 0 ; i < properties.size() ;i++) {
				iproperty = (CIMProperty)properties.elementAt(i);
				if (iproperty.getType().isReferenceType()) {
					Properties[index++] = iproperty.getName();
				}
			}
			final JComboBox PropertyList = new JComboBox(Properties);
			panelRefRow1.add(PropertyList);
			JLabel labelEquals = new JLabel("=");
			panelRefRow1.add(labelEquals);
			panelRefRow1.add(Box.createHorizontalGlue());
			// to prevent the combobox from filling vertically
			panelRefRow1.setMaximumSize(panelRefRow1.getPreferredSize());
			panelRefRow1.setMinimumSize(panelRefRow1.getPreferredSize());

			JPanel panelRefRow2 = new JPanel();
			panelRefRow2.setLayout(new BoxLayout(panelRefRow2, BoxLayout.X_AXIS));
			panelRefRow2.setAlignmentX(Component.LEFT_ALIGNMENT);

			// Holds a "null" entry until the first property's candidates are loaded.
			String s[] = {"null"};
			RefValList = new JComboBox(s);
			// Reload the candidate instances when another reference property is chosen

			PropertyList.addActionListener (new ActionListener () {
				public void actionPerformed(ActionEvent e) {
					JComboBox c = (JComboBox)e.getSource();
					String property = (String)c.getSelectedItem();

					// Finds the chosen property by case-insensitive name and loads the instances
					// of the class it refers to.
					for(int i= 0 ; i < properties.size(); i++) {
						CIMProperty iproperty = (CIMProperty)properties.elementAt(i);
						if (property.equalsIgnoreCase(iproperty.getName())) {
							CIMDataType ityp = iproperty.getType();
							setInstanceList(ityp.getRefClassName());
						}
					}
				}
			});

			panelRefRow2.add(RefValList);
			// The listener is registered before this call, so selecting the first entry fills
			// RefValList for the first reference property before the dialog is shown.
			PropertyList.setSelectedIndex(0);

			JPanel panelButtons = new JPanel();
			panelButtons.setLayout(new BoxLayout(panelButtons, BoxLayout.X_AXIS));
			panelButtons.setAlignmentX(Component.CENTER_ALIGNMENT);

			JButton okButton = new JButton("OK");
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
				// Set selected combobox refpath to key property
					String propertyName = (String)PropertyList.getSelectedItem();
					// refName is a listed path string, or the "null" placeholder, which is not in
					// refsToPaths and so reports an error.
					String refName = (String)RefValList.getSelectedItem();
					try {
		 				CIMObjectPath cop =
							(CIMObjectPath)refsToPaths.get(refName);

						if (cop == null)
							throw new CIMException(CIMException.CIM_ERR_FAILED,
							"Could not locate reference object");
						for(int i= 0 ; i < properties.size(); i++) {
							CIMProperty iproperty =
								(CIMProperty)properties.elementAt(i);
							if (propertyName.equalsIgnoreCase(
							iproperty.getName())) {
								// Sets the reference on the matching entry of the properties
								// vector obtained from currentInstance, stopping at the first
								// match.
								iproperty.setValue(
									new CIMValue(cop, CIMDataType.getPredefinedType(CIMDataType.REFERENCE)));
								break;
							}
						}
					} catch (CIMException ce) {
						cimErrorMsg(argFrame, "Failed to set REF property", ce);
					}

					propValueTable.revalidate();
					propValueTable.repaint();
					argFrame.dispose();
					// The dialog closes whether or not the value was set, and the property table
					// is then rebuilt from currentInstance.
					updateTable();
				}});

			JButton cancelButton = new JButton("CANCEL");
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					argFrame.dispose();
				}});

			panelButtons.add(Box.createHorizontalGlue());
			panelButtons.add(okButton);
			panelButtons.add(Box.createRigidArea(
				new Dimension(HORIZ_SPACER, 0)));
			panelButtons.add(cancelButton);
			panelButtons.setBorder(BorderFactory.createEmptyBorder(
				0, VERT_MARGIN, VERT_MARGIN, HORIZ_MARGIN));

			panelContents.add(panelRefRow1);
			panelContents.add(Box.createRigidArea(
				new Dimension(0, VERT_SPACER)));
			panelContents.add(panelRefRow2);
			panelContents.setBorder(BorderFactory.createEmptyBorder(
				VERT_MARGIN, HORIZ_MARGIN, VERT_MARGIN, HORIZ_MARGIN));

			Container dialogPane = argFrame.getContentPane();
			dialogPane.add(panelContents, BorderLayout.NORTH);
			dialogPane.add(panelButtons, BorderLayout.SOUTH);
			argFrame.pack();
			argFrame.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent we) {
					argFrame.dispose();
				}});
			argFrame.show();
		}

		/**
		 * Replaces the combo entries and refsToPaths with the instance paths of the given class in
		 * this namespace. On an error, the entries added so far stay.
		 */
		private void setInstanceList(String className) {
			RefValList.removeAllItems();
			try {
				refsToPaths = new Hashtable();
				CIMObjectPath cop = new CIMObjectPath(
					className, cn.getNameSpace());

				// Uses the window's doDeep setting, so the Deep option also lists instances of
				// subclasses here.
				Enumeration enumeration = cc.enumInstances(cop, doDeep);
				while (enumeration.hasMoreElements()) {
					Object o = enumeration.nextElement();
					if (o instanceof CIMObjectPath) {
						String str = ((CIMObjectPath)o).toString();
						RefValList.addItem(((CIMObjectPath)o).toString());
						refsToPaths.put(str, o);
					}
				}
			} catch (CIMException ce2) {
				cimErrorMsg(argFrame, "Failed to get instances",ce2);
			}
		}

	}
}
