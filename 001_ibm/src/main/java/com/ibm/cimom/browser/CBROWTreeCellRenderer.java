package com.ibm.cimom.browser;

import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Draws the nodes of the class tree as plain labels: the namespace at the root, a class name on
 * every other node.
 */
class CBROWTreeCellRenderer extends DefaultTreeCellRenderer {

	/**
	 * Keeps the default look; nothing is overridden.
	 */
	public CBROWTreeCellRenderer() {
		super();
	}
}
