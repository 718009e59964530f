/*
 * Shows CIM error dialogs and widens table columns to fit new text. The cimErrorMsg overloads
 * differ only in the parent component type and in whether an exception is given. Each one builds
 * the message from the caller's text and a newline, then, when an exception is passed, "Info:"
 * followed by the exception's toString, and shows it under the title "CIMOM Error". updateColumn
 * is an instance helper that pushes a value into the table's model and grows the column when the
 * text is wider than the column.
 */
package com.ibm.cimom.browser;

import com.ibm.cim.CIMException;

import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;

class CBROW
{
   public static void cimErrorMsg(JFrame frame, String msg, CIMException cime)
   {
      JOptionPane.showMessageDialog(frame,
                                    new StringBuffer().append(msg).append("\n")
                                       .append("Info:").append(cime.toString())
                                       .toString(),
                                    "CIMOM Error",
                                    JOptionPane.ERROR_MESSAGE);
   }

   /**
    * Without an exception the dialog shows only the message and its trailing newline, with no Info
    * line.
    */
   public static void cimErrorMsg(JFrame frame, String msg)
   {
      JOptionPane.showMessageDialog(frame,
                                    new StringBuffer().append(msg).append("\n")
                                       .toString(),
                                    "CIMOM Error",
                                    JOptionPane.ERROR_MESSAGE);
   }

   public static void cimErrorMsg(JDialog frame, String msg, CIMException cime)
   {
      JOptionPane.showMessageDialog(frame,
                                    new StringBuffer().append(msg).append("\n")
                                       .append("Info:").append(cime.toString())
                                       .toString(),
                                    "CIMOM Error",
                                    JOptionPane.ERROR_MESSAGE);
   }

   public static void cimErrorMsg(Container cont, String msg, CIMException cime)
   {
      JOptionPane.showMessageDialog(cont,
                                    new StringBuffer().append(msg).append("\n")
                                       .append("Info:").append(cime.toString())
                                       .toString(),
                                    "CIMOM Error",
                                    JOptionPane.ERROR_MESSAGE);
   }

   /**
    * The table's model must be the browser's TableModel, or the cast throws ClassCastException.
    * The value is handed to the model before any measuring, so it gets there even when the width
    * stays the same.
    */
   protected void updateColumn(String sstr, JTable table, int column)
   {
      ((TableModel)table.getModel()).addValue(column, sstr);
      Graphics g = table.getGraphics();
      // getGraphics returns null while the table is not displayable, so in that case the value is
      // stored but the column keeps its width.
      if (g == null)
         return;
      FontMetrics fontMetrics = g.getFontMetrics();
      // Adds five pixels of padding to the text width. For example, text measuring 80 pixels gives
      // 85, so a column 70 wide becomes 85 and a column 90 wide is left alone.
      int width = fontMetrics.stringWidth(sstr) + 5;
      if (width > table.getColumnModel().getColumn(column).getWidth())
      {
         table.getColumnModel().getColumn(column).setWidth(width);
         // The preferred width is set as well, so the new size holds when the table lays its
         // columns out again.
         table.getColumnModel().getColumn(column).setPreferredWidth(width);
      }
   }
}
