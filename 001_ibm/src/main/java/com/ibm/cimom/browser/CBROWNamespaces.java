/*
 * Lets the user pick, create and delete CIM namespaces under \root\ibm. The constructor opens the
 * modal NameSpaceDialog and blocks until it closes, so a later getNamespace call returns the
 * choice kept in selectedNamespace. That choice starts as cn's namespace and is updated by the
 * table's selection listener. Create New opens a CreateNamespaceDisplay that builds the new
 * namespace under the current selection. Creating or deleting refreshes the list through
 * updateNameSpaceList, and client errors are shown with CBROW.cimErrorMsg while the dialogs stay
 * open.
 */
package com.ibm.cimom.browser;

import com.ibm.cim.CIMClient;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMNameSpace;
import com.ibm.cim.CIMObjectPath;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class CBROWNamespaces
{
   /**
    * Holds the chosen namespace. The dialog constructor replaces this empty default with cn's
    * namespace before any selection is made.
    */
   String selectedNamespace = "";
   private final static int  NAMESPACE_NAME_COL = 0;
   private final static int KEY_COL_SIZE = 200;
   private final static int PROP_COL_SIZE = 400;
   private final static int XSPACING = 40;
   private final static int YSPACING = 20;
   Frame origParent;
   CIMClient cc;
   CIMNameSpace cn;
   NameSpaceDialog nameSpaceDialog;

   public CBROWNamespaces(Frame parent, CIMClient cli, CIMNameSpace cns,
                          Point point)
   {
      origParent = parent;
      cc = cli;
      cn = cns;
      // nameSpaceDialog is assigned before show, because CreateNamespaceDisplay reads this field
      // to position itself and to refresh the list.
      nameSpaceDialog = new NameSpaceDialog(this, parent, point);
      // The dialog is modal, so this call returns only after Select, Finish or closing the window
      // disposes it.
      nameSpaceDialog.show();
   }

   final void createNameSpace()
   {
      // The create dialog is modal and does all its work in its constructor, so the reference is
      // not kept. The current selection becomes the parent namespace.
      CreateNamespaceDisplay cnd = new
         CreateNamespaceDisplay(selectedNamespace);
   }

   public String getNamespace()
   {
      return selectedNamespace;
   }

   /**
    * An inner class, so it can use the enclosing instance's parent frame, client, namespace and
    * list dialog directly.
    */
   class CreateNamespaceDisplay
   {
      JDialog argFrame;

      int       PROPVAL_COL_WIDTH = 300;
      int     PROPVAL_COL_MARGIN = 20;
      int      PROPVAL_COL_HEIGHT = 300;
      int      PROPVAL_COL_BHEIGHT = 100;
      final int VERT_MARGIN = 10;
      final int HORIZ_MARGIN = 10;
      final int VERT_SPACER = 10;
      final int HORIZ_SPACER = 40;

      CreateNamespaceDisplay(String namespace)
      {
         // Copied to a final local so the OK listener below can use the parent namespace.
         final String pNamespace = namespace;
         argFrame = new JDialog(origParent,
                                new StringBuffer()
                                   .append("Create Namespace in ")
                                   .append(pNamespace).toString(),
                                true);
         // Placed 30 pixels right of and below the namespace dialog's content pane, which must be
         // on screen for getLocationOnScreen to succeed.
         Point loc =
            nameSpaceDialog.getContentPane().getLocationOnScreen();
         argFrame.setLocation(loc.x + 30, loc.y + 30);
         JPanel mv = new JPanel();
         mv.setLayout(new BoxLayout(mv, BoxLayout.X_AXIS));
         mv.setAlignmentX(Component.LEFT_ALIGNMENT);
         JPanel mx = new JPanel();
         mx.setLayout(new BoxLayout(mx, BoxLayout.X_AXIS));
         mx.setAlignmentX(Component.LEFT_ALIGNMENT);
         JLabel label1 = new JLabel("Namespace:");
         final JTextField propValue = new JTextField(15);
         propValue.setEditable(true);
         // Capping the label at its preferred size stops the X_AXIS BoxLayout from stretching it,
         // so any extra width goes to the text field.
         label1.setMaximumSize(label1.getPreferredSize());
         mx.add(label1);
         mx.add(propValue);
         JPanel my =
            new JPanel();
         my.setLayout(new BoxLayout(my, BoxLayout.X_AXIS));
         my.setAlignmentX(Component.LEFT_ALIGNMENT);
         JButton okB = new JButton("OK");
         okB.addActionListener(
            new ActionListener()
            {
               public void actionPerformed(ActionEvent e)
               {
                  String txt = propValue.getText();
                  try
                  {
                     // The new name is the parent, the platform file separator, then the typed
                     // text. For example, parent "root" and text "test" with separator '/' request
                     // "root/test" on cn's host.
                     cc.createNameSpace(
                        new CIMNameSpace(cn.getHost(),
                                         new StringBuffer().append(pNamespace)
                                            .append(File.separatorChar)
                                            .append(txt)
                                            .toString()));
                     // Only a successful create refreshes the list and closes this dialog. On
                     // failure the error appears over the namespace dialog and the entry dialog
                     // stays open so the user can try again.
                     nameSpaceDialog.updateNameSpaceList();
                     argFrame.dispose();
                  }
                  catch (CIMException createExp)
                  {
                     CBROW.cimErrorMsg(nameSpaceDialog.getContentPane(),
                                       "Failed to create namespace", createExp);
                  }
               }
            });
         JButton cancelB = new JButton("CANCEL");
         cancelB.addActionListener(
            new ActionListener()
            {
               public void actionPerformed(ActionEvent e)
               {
                  argFrame.dispose();
               }
            });
         mv.setBorder(BorderFactory.createEmptyBorder(VERT_MARGIN,
                                                      HORIZ_MARGIN,
                                                      VERT_MARGIN,
                                                      HORIZ_MARGIN));
         // Horizontal glue pushes OK and CANCEL to the right edge, with a 40 pixel gap between
         // them.
         my.add(Box.createHorizontalGlue());
         my.add(okB);
         my.add(Box.createRigidArea(new Dimension(HORIZ_SPACER, 0)));
         my.add(cancelB);
         my.setBorder(BorderFactory.createEmptyBorder(0,
                                                      HORIZ_MARGIN,
                                                      VERT_MARGIN,
                                                      HORIZ_MARGIN));
         mv.add(mx);
         mv.setBorder(BorderFactory.createEmptyBorder(VERT_MARGIN,
                                                      HORIZ_MARGIN,
                                                      VERT_MARGIN,
                                                      HORIZ_MARGIN));

         Container cp = argFrame.getContentPane();
         cp.add(mv, BorderLayout.NORTH);
         cp.add(my, BorderLayout.SOUTH);

         // pack sizes the dialog from the preferred sizes of the two panels. show then blocks
         // until OK succeeds, CANCEL is pressed or the window is closed.
         argFrame.pack();

         argFrame.addWindowListener(
            new WindowAdapter()
            {
               public void windowClosing(WindowEvent we)
               {
                  argFrame.dispose();
               }
            });
         argFrame.show();
      }
   }
    
   /**
    * A static nested dialog, so it reaches the enclosing object's fields only through owner.
    */
   static class NameSpaceDialog
      extends JDialog
   {
      JTable            propKeyTable;
      Vector            nameSpaces;//names of the namespaces
      /**
       * Holds the same names as nameSpaces, in the same order, so a selected row index can be used
       * directly on the vector.
       */
      TableModel       propKeys;
      int              currentIndex;
      int              currentMethod;
      boolean          newInstance;
      JScrollPane      scrollKeyPane;
      boolean          realInstance;
      JDialog dialog;
      final CBROWNamespaces owner;

      public NameSpaceDialog(final CBROWNamespaces target, Frame parent, Point point)
      {
         super(parent, "Select Namespace", true);
         owner = target;
         nameSpaces = new Vector();
         currentIndex = -1;
         currentMethod = -1;
         newInstance = false;
         realInstance = false;
         dialog = this;
         owner.selectedNamespace = owner.cn.getNameSpace();
         //default name space is current namespace 
         setLocation(point.x + 30, point.y + 30);
         String colStr[] = { "Namespaces Available" };
         propKeys = new TableModel(colStr);
         propKeyTable = new JTable(propKeys);
         ListSelectionModel rowSM = propKeyTable.getSelectionModel();
         rowSM.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);//can only select one at 
         //a time
            
         rowSM.addListSelectionListener(
            new ListSelectionListener()
            {
               public void valueChanged(ListSelectionEvent e)
               {
                  //Ignore extra messages.
                  if (e.getValueIsAdjusting()) return;
                  ListSelectionModel lsm = (ListSelectionModel)e.getSource();
                  // Clearing the selection keeps the previous value of selectedNamespace instead
                  // of resetting it.
                  if (lsm.isSelectionEmpty())
                  {
                     return;
                  }
                  else
                  {
                     // With single selection, the minimum index is the selected row. It indexes
                     // nameSpaces because updateNameSpaceList fills the vector and the table rows
                     // in the same order.
                     int selectedRow = lsm.getMinSelectionIndex();
                     // note which index is selected
                     owner.selectedNamespace = (String)nameSpaces
                        .get(selectedRow);
                  }
               }
            });

         scrollKeyPane = new JScrollPane(propKeyTable);
         scrollKeyPane.setPreferredSize(new Dimension(KEY_COL_SIZE,
                                                      300));

         JPanel p = new JPanel();
         p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
         p.setAlignmentX(Component.LEFT_ALIGNMENT);
            
         p.add(scrollKeyPane);

         p.add(Box.createRigidArea(new Dimension(0, YSPACING)));
         JPanel bp = new JPanel();
         bp.setLayout(new BoxLayout(bp, BoxLayout.X_AXIS));
         bp.setAlignmentX(CENTER_ALIGNMENT);
         bp.add(Box.createRigidArea(new Dimension(XSPACING, 0)));
         JButton createNew = new JButton("Create New");
         createNew.addActionListener(
            new ActionListener()
            {
               public void actionPerformed(ActionEvent e)
               {
                  // Opens the create dialog on top of this one, using the currently selected
                  // namespace as the parent.
                  owner.createNameSpace();
               }
            });
         bp.add(createNew);
         bp.add(Box.createRigidArea(new Dimension(XSPACING, 0)));

         // Select and Finish both just dispose the dialog; the chosen value is already in
         // selectedNamespace through the selection listener.
         JButton selectB = new JButton("Select");
         selectB.addActionListener(
            new ActionListener() { public void actionPerformed(ActionEvent e) { dialog.dispose(); } } );
         bp.add(selectB);
         bp.add(Box.createRigidArea(new Dimension(XSPACING, 0)));

         JButton deleteB = new JButton("Delete");
         deleteB.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               try
               {
                  // The path is the literal prefix \root\ibm\ followed by the selected name,
                  // matching the names listed from \root\ibm. If no row was ever selected, cn's
                  // namespace is used. On success the list is read again, so the deleted entry
                  // disappears.
                  owner.cc.deleteNameSpace(new CIMObjectPath("", "\\root\\ibm\\" +  owner.selectedNamespace));
                  updateNameSpaceList();
               }
               catch (CIMException delExp)
               {
                  // On failure the list is left as it was.
                  CBROW.cimErrorMsg(dialog,
                                    "Failed to delete instance",
                                    delExp);
               }
            }
         });
         bp.add(deleteB);
         bp.add(Box.createRigidArea(new Dimension(XSPACING, 0)));

         JButton cancelB = new JButton("Finish");
         cancelB.addActionListener(
            new ActionListener() { public void actionPerformed(ActionEvent e) { dialog.dispose(); } } );
         bp.add(cancelB);
         bp.add(Box.createRigidArea(new Dimension(XSPACING, 0)));

         p.add(bp);
         p.add(Box.createRigidArea(new Dimension(0, YSPACING)));
         // The first load happens here, after scrollKeyPane exists, because updateNameSpaceList
         // sets its preferred size.
         updateNameSpaceList();
            
         getContentPane().add(p, BorderLayout.WEST);
         pack();
      }// NameSpaceDialog constructor

      /**
       * Reads the namespace names again from the client and rebuilds both the table column and
       * nameSpaces in step, keeping row indices and vector indices aligned.
       */
      public void updateNameSpaceList()
      {
         int j = 0;
         Enumeration ee1;
         try
         {
            System.out.println("EEE");
            // If enumNameSpace throws, the lines that replace nameSpaces and clear the column
            // never run, so the old rows and vector stay as they were and still match.
            ee1 =  owner.cc.enumNameSpace(new CIMObjectPath("", "\\root\\ibm"), true);
            System.out.println("FFF");
            nameSpaces = new Vector();
            propKeys.clearColumn(NAMESPACE_NAME_COL);

            // A null enumeration leaves both the table and nameSpaces empty.
            if (ee1 != null)
            {
               while (ee1.hasMoreElements())
               {
                  String x = (String)ee1.nextElement();
                  propKeys.addValue(NAMESPACE_NAME_COL, x);
                  nameSpaces.addElement(x);
                  j++;
               }
            }
         }
         catch (CIMException e)
         {
            CBROW.cimErrorMsg(dialog,
                              "Failed to fetch enumeration of instances",
                              e);
         }
         // Resizing, revalidating and repainting run whether or not the fetch succeeded.
         scrollKeyPane.setPreferredSize(new Dimension(KEY_COL_SIZE,
                                                      300));
         propKeyTable.revalidate();
         propKeyTable.repaint();
      }// updateNameSpaceList
   }// NameSpaceDialog
}// class
