/*
 * Opens a window where the user types a query, runs it through the CIM client against the given
 * class and namespace, and opens a result window for what comes back. The constructor builds a
 * three-row GridBagLayout: a prompt, a text area that grows with the window, and the run button.
 * The Point passed in is held by reference and so shared with the caller. The constructor and the
 * button handler each shift it, use it and shift it back, so the caller sees it unchanged
 * afterwards.
 */
package com.ibm.cimom.browser.query;

import com.ibm.cim.CIMClass;
import com.ibm.cim.CIMClient;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMNameSpace;
import com.ibm.cim.CIMObjectPath;

import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class QueryFrame extends JFrame
{
  private JTextArea taQuery;
  private JButton btnParse;
  private CIMClient ccl;
  private Vector vQueryResult;
  /**
   * This is the caller's own Point, not a copy, so every offset applied to it is undone right
   * after use.
   */
  private Point winPos;

  private CIMClass lcls;
  private CIMNameSpace lns;

  public QueryFrame(CIMClient ccl, CIMNameSpace lns, CIMClass lcls, Point winPos)
  {
    super();
    this.ccl=ccl;
    this.lcls=lcls;
    this.lns=lns;
    this.winPos=winPos;

    setTitle("Execute query");
    setSize(605,300);
    // The window opens 30 px right of and 180 px below the given position; for example, (100,50)
    // opens at (130,230). The point is then restored.
    this.winPos.x +=30;
    this.winPos.y +=180;
    setLocation(this.winPos);
    this.winPos.x -=30;
    this.winPos.y -=180;

    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        dispose();
      }
    });


    Container contentPanel = getContentPane();

    JPanel p = new JPanel();

    GridBagLayout gridBagLayout = new GridBagLayout();
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    p.setLayout(gridBagLayout);

    gridBagConstraints.fill = GridBagConstraints.NONE;
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.WEST;

    JLabel lQuery = new JLabel("Please insert a query:");
    lQuery.setForeground(Color.black);

    // setConstraints stores its own copy of the constraints, so the same object can be changed and
    // reused for each later row.
    gridBagLayout.setConstraints(lQuery, gridBagConstraints);
    p.add(lQuery);

    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    // Only the text-area row has weight, so it takes up all extra space when the window is
    // resized.
    gridBagConstraints.weightx = 100;
    gridBagConstraints.weighty = 100;

    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.anchor = GridBagConstraints.CENTER;
    taQuery=new JTextArea("SELECT Name FROM CIM_ManagedElement ",5,45);
    taQuery.setLineWrap(true);
    JScrollPane spQuery = new JScrollPane(taQuery);

    gridBagLayout.setConstraints(spQuery, gridBagConstraints);
    p.add(spQuery);

    gridBagConstraints.fill = GridBagConstraints.NONE;

    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;

    gridBagConstraints.fill = GridBagConstraints.NONE;
    gridBagConstraints.weightx = 0;
    gridBagConstraints.weighty = 0;
    gridBagConstraints.anchor = GridBagConstraints.SOUTH;
    btnParse = new JButton("Execute query");
    gridBagLayout.setConstraints(btnParse, gridBagConstraints);

    btnParse.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          // The whole enumeration is drained into a fresh Vector before any window is built.
          Enumeration eQueryResult=ccl.execQuery(new CIMObjectPath(lcls.getName(),lns.getNameSpace()),taQuery.getText(),1);
          vQueryResult=new Vector();
          while (eQueryResult.hasMoreElements()) {
            vQueryResult.addElement(eQueryResult.nextElement());
          }

          // Each result window opens 30 px right of and below the stored position. The shift is
          // undone afterwards, so repeated runs open at the same spot.
          winPos.x +=30;
          winPos.y +=30;
          // The trimmed query text becomes the result window's title.
          QueryResultFrame qrf = new QueryResultFrame(taQuery.getText().trim(),vQueryResult,winPos);

          qrf.pack();
          qrf.show();

          winPos.x -=30;
          winPos.y -=30;
        } catch(CIMException ce) {
          // When the query fails, the message goes to standard error and an error dialog. No
          // result window opens, and vQueryResult keeps its previous contents.
          System.err.println("Exception ="+ce);
          JOptionPane.showMessageDialog(getContentPane(),ce.getMessage(),"Query Error",JOptionPane.ERROR_MESSAGE);
        }
      }
    });

    p.add(btnParse);
    contentPanel.add(p);
  }
}
