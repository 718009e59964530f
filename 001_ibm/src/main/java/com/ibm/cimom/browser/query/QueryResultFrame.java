/*
 * Builds a scrollable window listing each CIM instance from a query result. Components are stacked
 * in one GridBagLayout column, and a running row counter gives each added component the next row.
 * A separator icon appears at the top and after each instance. Each instance shows its class name,
 * one label per key property, and a three-column table of all its properties. When the caller
 * packs the window, its size comes from the scroll pane's preferred size.
 */
package com.ibm.cimom.browser.query;

import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMQualifier;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class QueryResultFrame extends JFrame
{
  public QueryResultFrame(String query, Vector vResult, Point winPos)
  {
    // This is the next free grid row. Every add below takes it with iRow++, so no two components
    // share a row.
    int iRow = 0;

    setSize(600,500);
    setLocation(winPos);
    setTitle(query);



    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        dispose();
      }
    });

    ImageIcon ii ;
    try {
      // The icon is looked up on the system class path first; if that lookup throws, the relative
      // file path below is used instead.
      ii = new ImageIcon(ClassLoader.getSystemResource("org/snia/icons/line.gif"));
    } catch (Exception e) {
      ii = null;
    }

    if (ii == null) ii = new ImageIcon("icons/line.gif");

    JLabel lii = null;
    if (ii != null) {
      lii = new JLabel(ii);
    }

    Container contentPanel = getContentPane();

    JScrollPane p = new JScrollPane();
    // This matches setSize, and it is this preferred size that pack() uses.
    p.setPreferredSize(new Dimension(600,500));

    JPanel p2 = new JPanel();

    GridBagLayout gridBagLayout = new GridBagLayout();
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    p2.setLayout(gridBagLayout);
    gridBagConstraints.anchor = GridBagConstraints.CENTER;

    gridBagConstraints.gridx = 0;
    JLabel l = new JLabel(" ");

    gridBagConstraints.gridy = iRow++;
    gridBagLayout.setConstraints(l, gridBagConstraints);
    p2.add(l);

    gridBagConstraints.gridy = iRow++;
    gridBagLayout.setConstraints(lii, gridBagConstraints);
    p2.add(lii);
    l = new JLabel(" ");

    gridBagConstraints.gridy = iRow++;
    gridBagLayout.setConstraints(l, gridBagConstraints);
    p2.add(l);

    // Instance text is left-aligned. The separator icon switches the anchor to CENTER and back
    // each time.
    gridBagConstraints.anchor = GridBagConstraints.WEST;

    for (int i=0; i<vResult.size(); i++) {
      // Every element must be a CIMInstance, or this cast throws ClassCastException.
      CIMInstance ccl = (CIMInstance) vResult.elementAt(i);
      String sInstName=ccl.getClassName()+".";

      JLabel l2 = new JLabel(sInstName);
      l2.setForeground(Color.black);

      gridBagConstraints.gridy = iRow++;
      gridBagLayout.setConstraints(l2, gridBagConstraints);
      p2.add(l2);

      Vector vKeys = ccl.getKeyValuePairs();
      for (int iKeys=0; iKeys<vKeys.size(); iKeys++) {
        CIMProperty cp = (CIMProperty)vKeys.elementAt(iKeys);
        sInstName="     " + cp.getName() + "=\"" + cp.getValue() + "\"";
        // Every key line except the last ends in a comma; for example, keys Name=x and Id=7 give
        // Name="x", followed by      Id="7".
        if (iKeys != vKeys.size()-1) sInstName += ",";
        l2 = new JLabel(sInstName);
        l2.setForeground(Color.black);
        gridBagConstraints.gridy = iRow++;
        gridBagLayout.setConstraints(l2, gridBagConstraints);
        p2.add(l2);
      }
      JLabel l4 = new JLabel(" ");

      gridBagConstraints.gridy = iRow++;
      gridBagLayout.setConstraints(l4, gridBagConstraints);
      p2.add(l4);

      Vector vInstParm = ccl.getProperties();

      // There is one table row per property. Column 0 holds the Key qualifier's name when the
      // property has one and otherwise stays null. Column 1 is the name, and column 2 is the
      // value, left null when the property has no value.
      Object data[][] = new Object[vInstParm.size()][3];
      String colmn[] = {"Key","Propertyname:","Propertyvalue:"};
      for (int iInstParm=0; iInstParm<vInstParm.size(); iInstParm++) {
        CIMProperty cp = (CIMProperty)vInstParm.elementAt(iInstParm);
        // property is key
        Vector vKeyQual = cp.getQualifiers();
        for (int iKey=0; iKey<vKeyQual.size(); iKey++) {
          CIMQualifier cq = (CIMQualifier) vKeyQual.elementAt(iKey);
          // The match ignores case, and the qualifier's own spelling is what the cell shows.
          if (cq.getName().equalsIgnoreCase(CIMQualifier.CIM_QUAL_KEY)) data[iInstParm][0] = cq.getName();
        }

        data[iInstParm][1] = cp.getName();
        if ( cp.getValue() != null ) {
          if (cp.getValue().isArrayValue()==true) {
            // Array elements are shown as text and joined with ", ", so ["a","b"] becomes "a,
            // b" and an empty array gives "".
            Vector av=(Vector)cp.getValue().getValue();
            String tempValue=new String("");
            for (int iVal=0; iVal < av.size(); iVal++) {
              tempValue=tempValue+av.elementAt(iVal)+", ";
            }
            // drop the trailing separator, if any
            String cpValue=tempValue.length() >= 2 ? tempValue.substring(0,tempValue.length()-2) : tempValue;
            data[iInstParm][2] = cpValue;
          } else {
            data[iInstParm][2] = cp.getValue();
          }
        }
      }

      JTable lInstParmTable = new JTable(data, colmn);
      gridBagConstraints.gridy = iRow++;

      // Only the table stretches across the width. Fill and weight are reset right after, so the
      // labels that follow keep their natural width.
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.weightx = 100;
      gridBagLayout.setConstraints(lInstParmTable, gridBagConstraints);
      p2.add(lInstParmTable);
      gridBagConstraints.fill = GridBagConstraints.NONE;
      gridBagConstraints.weightx = 0;

      l4 = new JLabel(" ");
      gridBagConstraints.gridy = iRow++;
      gridBagLayout.setConstraints(l4, gridBagConstraints);
      p2.add(l4);
      gridBagConstraints.gridy = iRow++;
      gridBagConstraints.anchor = GridBagConstraints.CENTER;
      // The header icon is reused as the separator after each instance.
      l = new JLabel(ii);
      gridBagLayout.setConstraints(l, gridBagConstraints);
      p2.add(l);
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      l4 = new JLabel(" ");
      gridBagConstraints.gridy = iRow++;
      gridBagLayout.setConstraints(l4, gridBagConstraints);
      p2.add(l4);
    }
    p.getViewport().add(p2);
    contentPanel.add(p);
  }
}
