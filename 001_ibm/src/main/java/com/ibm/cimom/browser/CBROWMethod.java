/*
 * Lets the user enter input arguments for one CIM method and then invokes it on an object path
 * through the CIM client. The constructor builds a modal dialog with a three-column table (type,
 * name, value), which updateTable fills with one row per parameter that has an "in" qualifier.
 * Because the dialog is modal, the constructor does not return until the dialog is closed.
 * Pressing Execute runs execute, which reads the edited values back by parameter name and turns
 * them into CIMProperty objects in inParams. It then calls invokeMethod and reports the return
 * value and outParams in a message box, after which the dialog is disposed.
 */
package com.ibm.cimom.browser;

import com.ibm.cim.CIMClass;
import com.ibm.cim.CIMClient;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMMethod;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMParameter;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

// Execute Method
class CBROWMethod
{
   CIMClient        cc;
   JFrame           mainFrame;
   CIMObjectPath    currentInstancePath;
   String           methodName;
   JDialog          argFrame;
   JTable           methpropValueTable;
   TableModel       methpropValues;
   /**
    * inParams receives the converted inputs built by execute. The same Vector is then passed to
    * invokeMethod.
    */
   Vector           inParams = new Vector();
   CIMClass         currentClass;
   /**
    * Passed to invokeMethod to be filled. execute then lists its entries as CIMProperty objects.
    */
   Vector           outParams = new Vector();
   /**
    * Column indices, in the same order as the header strings given to the TableModel in the
    * constructor.
    */
   int           METHPROP_COL_TYPE = 0;
   int           METHPROP_COL_NAME = 1;
   int           METHPROP_COL_VALUE = 2;
   /**
    * Dialog sizes in pixels. The scroll pane is 300 by 300, and the dialog adds a 20 pixel margin
    * and 100 pixels for the buttons, giving 320 by 400.
    */
   int         MATHPROP_COL_WIDTH = 300;
   int       MATHPROP_COL_MARGIN = 20;
   int        MATHPROP_COL_HEIGHT = 300;
   int         MATHPROP_COL_BHEIGHT = 100;

   CBROWMethod(JFrame mframe, CIMClass cimClass, CIMClient cimc,
               CIMObjectPath co, String meth)
   {
      cc = cimc;
      mainFrame = mframe;
      currentClass = cimClass;
      currentInstancePath = co;
      methodName = new String(meth);

      argFrame = new JDialog(mainFrame, "Set Arguments", true);
      // getLocationOnScreen needs the main frame to be showing. The dialog opens 30 pixels right
      // of and below the frame's top-left corner.
      Point point = mainFrame.getLocationOnScreen();
      argFrame.setLocation(point.x + 30, point.y + 30);

      String colStr[] = {"Type", "Name", "Value"};
      methpropValues = new TableModel(colStr);
      // Only the Value column can be edited; the type and name cells are for display.
      methpropValues.setColumnEditable(METHPROP_COL_VALUE, true);

      methpropValueTable = new JTable(methpropValues);

      JScrollPane mpvalPane = new JScrollPane(methpropValueTable);
      mpvalPane.setPreferredSize(new Dimension(MATHPROP_COL_WIDTH,
                                               MATHPROP_COL_HEIGHT));

      JPanel mx = new JPanel();
      JPanel my = new JPanel();

      JButton executeB = new JButton("Execute");
      executeB.addActionListener(
         new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               // execute shows its own success or error message. The dialog is disposed afterwards
               // in every case, including when a reference argument fails to parse.
               execute();
               argFrame.dispose();
            }
         });
      my.add(executeB);

      JButton cancelB = new JButton("Cancel");
      cancelB.addActionListener(
         new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               argFrame.dispose();
            }
         });
      my.add(cancelB);

      // JPanel's default FlowLayout ignores the "Top" and "Bottom" names, so the table and the
      // button row appear in the order they are added.
      mx.add("Top", mpvalPane);
      mx.add("Bottom", my);

      argFrame.getContentPane().add("Center", mx);
      argFrame.setBackground(Color.lightGray);
      argFrame.setSize(MATHPROP_COL_WIDTH+MATHPROP_COL_MARGIN,
                       MATHPROP_COL_HEIGHT+MATHPROP_COL_BHEIGHT);
      argFrame.addWindowListener(
         new WindowAdapter()
         {
            public void windowClosing(WindowEvent we)
            {
               argFrame.dispose();
            }
         });
      // Rows are filled before show, because show on this modal dialog blocks until the dialog is
      // disposed.
      updateTable();
      argFrame.show();
   }

   public void updateTable()
   {
      // All three columns are cleared together and each gets one entry per parameter, so row i of
      // every column describes the same parameter.
      methpropValues.clearColumn(METHPROP_COL_TYPE);
      methpropValues.clearColumn(METHPROP_COL_NAME);
      methpropValues.clearColumn(METHPROP_COL_VALUE);
      CIMMethod cmeth = currentClass.getMethod(methodName);
      Vector plist = cmeth.getParameters();
      for (int j = 0; j < plist.size(); j++)
      {
         CIMParameter cp = (CIMParameter)plist.elementAt(j);
         // Parameters without an "in" qualifier get no row, so no value can be entered for them.
         if (cp.getQualifier("in") == null)
            continue;
         methpropValues.addValue(METHPROP_COL_NAME,
                                 cp.getName());
         methpropValues.addValue(METHPROP_COL_TYPE,
                                 cp.getType().toString());
         methpropValues.addValue(METHPROP_COL_VALUE,
                                 "");
      }
      methpropValueTable.revalidate();
      methpropValueTable.repaint();
   }

   void execute()
   {
      // Parameters are walked again from the class definition, not from the table. Each one is
      // matched to its row by a case-insensitive name comparison, and a parameter with no matching
      // row adds nothing to inParams.
      CIMMethod cmeth = currentClass.getMethod(methodName);
      Vector plist = cmeth.getParameters();
      for (int j = 0; j < plist.size(); j++)
      {
         CIMParameter cp = (CIMParameter)plist.elementAt(j);
         if (cp.getQualifier("in") == null)
            continue;
         for (int rowno = 0; rowno < methpropValues.getRowCount(); rowno++)
         {            
            if (((String)methpropValues.getValueAt(rowno,
                                                   METHPROP_COL_NAME))
                .equalsIgnoreCase(cp.getName()))
            {
               String s = (String)methpropValues.getValueAt(rowno,
                                                            METHPROP_COL_VALUE);
               // An empty cell, which is the starting value set by updateTable, is sent as a null
               // value of the parameter's declared type.
               if (s.length() == 0)
               {
                  inParams.addElement(new CIMProperty(cp.getName(),
                                                      new CIMValue((Object)null, cp.getType())));
               }
               else if (cp.getType().isArrayType())
               {
                  // Array elements are entered separated by "|". StringTokenizer skips empty
                  // tokens, so "a||b|" yields the two elements "a" and "b", and they are passed to
                  // CIMValue as strings with the array type.
                  StringTokenizer toker = new StringTokenizer(s, "|");
                  Vector sVals = new Vector();
                  while (toker.hasMoreTokens()) {
                     sVals.addElement(toker.nextToken());
                  }
                  inParams.addElement(new CIMProperty(cp.getName(),
                                                      new CIMValue(sVals, cp.getType())));
               }
               else if (cp.getType().isReferenceType())
               {
                  // Reference values are parsed from object path text and then given the client's
                  // current namespace.
                  CIMObjectPath cop = new CIMObjectPath();
                  try {
                     cop.parse(s);
                     cop.setNameSpace(cc.getNameSpace().getNameSpace());
                     inParams.addElement(new CIMProperty(cp.getName(),
                                                         new CIMValue(cop, cp.getType())));
                  }
                  catch (Exception e) {
                     // A parse failure ends execute before invokeMethod is reached, so no call is
                     // made with a partial argument list.
                     JOptionPane.showMessageDialog(mainFrame,
                                                   new StringBuffer().append("Could not execute method :").append(e).toString(),
                                                   "Method Failed",
                                                   JOptionPane.ERROR_MESSAGE);
                     return;
                  }
               }
               else
               {
                  // Every other type is passed as the raw cell string together with the
                  // parameter's declared type.
                  inParams.addElement(new CIMProperty(cp.getName(),
                                                      new CIMValue(s, cp.getType())));
               }
            }
         }
      }
      CIMValue rc;
      try
      {
         rc = cc.invokeMethod(currentInstancePath, methodName, inParams,
                              outParams);
         String rcstr;
         // invokeMethod may return null, which is reported as "No Return Value" rather than
         // causing an error.
         if (rc == null)
            rcstr = "No Return Value";
         else
            rcstr = rc.toString();
                        
         StringBuffer sbbuf = new StringBuffer();
         for (int i = 0; i < outParams.size(); i++)
         {
            // Each output entry becomes a line made of its toString, "=", and its value, or "null"
            // when it has no value.
            CIMProperty cprop = (CIMProperty)outParams.elementAt(i);
            sbbuf.append("\n").append(cprop.toString()).append("=")
               .append((cprop.getValue() != null ?
                        cprop.getValue().toString() : "null"));
         }
            
         JOptionPane.showMessageDialog(mainFrame,
                                       new StringBuffer().append("Finished executing ")
                                          .append(methodName).append("\n")
                                          .append("Returned: ").append(rcstr)
                                          .append("\n").append("\n")
                                          .append("Output Vector:").append(sbbuf.toString())
                                          .append("\n").toString(),
                                       "Method Result",
                                       JOptionPane.INFORMATION_MESSAGE);
      }
      catch (CIMException e)
      {
         // A CIMException from the invocation is shown in a "Method Failed" box in place of the
         // result.
         JOptionPane.showMessageDialog(mainFrame,
                                       new StringBuffer().append("Could not execute method :").append(e).toString(),
                                       "Method Failed",
                                       JOptionPane.ERROR_MESSAGE);
         return;
      }
   }
}// CBROWMethod
