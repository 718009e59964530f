/*
 * Writes a DOM tree to a UTF-8 file as indented XML. The constructor opens the file, print walks
 * the tree recursively through printChildren, and closeDocumentFile closes the writer, so print
 * must be called first. Attribute values and text are escaped, blank text is dropped, and comments
 * are copied as they are. Write failures are checked after each node and raised as IOException.
 */
package com.ibm.itccli.provider;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Writes a DOM tree (the provider configuration) to a file as indented XML.
 */
public class ProviderDOMWriter {

	private PrintWriter out;

	/**
	 * Opens the file for writing.
	 */
	public ProviderDOMWriter(String fileName) throws IOException {
		out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8"));
	}

	/**
	 * Writes the node and its children; a document starts with the XML declaration.
	 *
	 * @param indent the indentation of the node, in steps of two blanks
	 */
	public void print(int indent, Node node) throws IOException {
		switch (node.getNodeType()) {
		case Node.DOCUMENT_NODE:
			out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			printChildren(indent, node);
			break;
		case Node.ELEMENT_NODE:
			out.print(blanks(indent) + "<" + node.getNodeName());
			NamedNodeMap attrs = node.getAttributes();
			for (int i = 0; i < attrs.getLength(); i++) {
				Node a = attrs.item(i);
				out.print(" " + a.getNodeName() + "=\"" + escape(a.getNodeValue()) + "\"");
			}
			// Whitespace-only text does not count as content, so an element holding only
			// indentation is written self-closed: "<a>\n  </a>" becomes "<a/>".
			if (!hasContent(node)) {
				out.println("/>");
			} else {
				out.println(">");
				printChildren(indent + 1, node);
				out.println(blanks(indent) + "</" + node.getNodeName() + ">");
			}
			break;
		case Node.TEXT_NODE:
		case Node.CDATA_SECTION_NODE:
			// Text is trimmed and put on its own indented line, and blank text (the indentation of
			// the parsed file) is not written at all.
			if (node.getNodeValue().trim().length() > 0) {
				out.println(blanks(indent) + escape(node.getNodeValue().trim()));
			}
			break;
		case Node.COMMENT_NODE:
			out.println(blanks(indent) + "<!--" + node.getNodeValue() + "-->");
			break;
		default:
			break;
		}
		// PrintWriter does not throw on write errors; checkError flushes and reports whether any
		// write so far has failed.
		if (out.checkError()) {
			throw new IOException("cannot write the provider configuration");
		}
	}

	public void closeDocumentFile() throws IOException {
		out.close();
	}

	private void printChildren(int indent, Node node) throws IOException {
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			print(indent, child);
		}
	}

	/**
	 * @return true if the element has a child other than blank text
	 */
	private static boolean hasContent(Node node) {
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			// Any child that is not text, such as an element, comment or CDATA section, counts as
			// content even when it is empty.
			if (child.getNodeType() != Node.TEXT_NODE || child.getNodeValue().trim().length() > 0) {
				return true;
			}
		}
		return false;
	}

	private static String blanks(int indent) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < indent; i++) {
			sb.append("  ");
		}
		return sb.toString();
	}

	/**
	 * Attributes are always written in double quotes, so '"' must be escaped along with the markup
	 * characters.
	 */
	private static String escape(String s) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
