package com.ibm.cimom.browser;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Table model of the browser's tables, filled column by column: each column is a list of its own,
 * and the table has as many rows as the longest column. A cell past the end of its column is null.
 */
class TableModel extends AbstractTableModel {

	String[] columnNames;
	Vector[] columns;
	/**
	 * Every column starts not editable until setColumnEditable is called.
	 */
	boolean[] editable;

	public TableModel(String[] columnNames) {
		this.columnNames = columnNames;
		columns = new Vector[columnNames.length];
		editable = new boolean[columnNames.length];
		for (int i = 0; i < columns.length; i++) {
			columns[i] = new Vector();
		}
	}

	/**
	 * Appends a value at the end of a column.
	 */
	public void addValue(int col, Object value) {
		columns[col].addElement(value);
		// The whole table is announced as changed, since a longer column can add a row.
		fireTableDataChanged();
	}

	public void clearColumn(int col) {
		columns[col].removeAllElements();
		fireTableDataChanged();
	}

	public void setColumnEditable(int col, boolean edit) {
		editable[col] = edit;
	}

	/**
	 * Computed on each call from the longest column; with no values it is 0.
	 */
	public int getRowCount() {
		int rows = 0;
		for (int i = 0; i < columns.length; i++) {
			if (columns[i].size() > rows) {
				rows = columns[i].size();
			}
		}
		return rows;
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public String getColumnName(int col) {
		return columnNames[col];
	}

	/**
	 * A cell past the end of its column reads as null, since columns can differ in length.
	 */
	public Object getValueAt(int row, int col) {
		if (row < columns[col].size()) {
			return columns[col].elementAt(row);
		}
		return null;
	}

	/**
	 * Stores the text of an edited cell; a column shorter than the row is padded with nulls.
	 */
	public void setValueAt(Object value, int row, int col) {
		while (columns[col].size() <= row) {
			columns[col].addElement(null);
		}
		columns[col].setElementAt(value, row);
		fireTableCellUpdated(row, col);
	}

	public boolean isCellEditable(int row, int col) {
		return editable[col];
	}
}
