package com.ibm.itccli.provider;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * DOM helpers of ProviderConfigWriter: build nested provider entries and find them among the
 * children of a section.
 */
public class ProviderXmlUtl {

	/**
	 * Appends to parent a chain of nested elements, for example tags {"esscli", "EssProvider"} give
	 * &lt;EssProvider&gt;&lt;esscli .../&gt;&lt;/EssProvider&gt;.
	 *
	 * @param tags the element names, the innermost first
	 * @param keys row k: the attribute names of tags[k]
	 * @param vals row k: the attribute values of tags[k]; null values are not written
	 */
	public static void appendElement(Document doc, Node parent, String[] tags, String[][] keys, String[][] vals) {
		parent.appendChild(build(doc, tags, keys, vals));
	}

	/**
	 * As appendElement, with the outermost element inserted into parent before the node before.
	 */
	public static void insertElement(Document doc, Node parent, Node before, String[] tags, String[][] keys,
			String[][] vals) {
		// By DOM rules a null before appends the element at the end, as appendElement does.
		parent.insertBefore(build(doc, tags, keys, vals), before);
	}

	/**
	 * @return the first child element of parent named tag whose attribute attr equals value, or null
	 */
	public static Node findElement(Node parent, String tag, String attr, String value) {
		return findElement2(parent, tag, attr, value, null, null);
	}

	/**
	 * @return the first child element of parent named tag whose attributes a1 and a2 (if not null)
	 *         equal v1 and v2, or null
	 */
	public static Node findElement2(Node parent, String tag, String a1, String v1, String a2, String v2) {
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() != Node.ELEMENT_NODE || !tag.equals(child.getNodeName())) {
				continue;
			}
			Element e = (Element) child;
			// In DOM a missing attribute reads as the empty string, so an element without a1
			// matches only when v1 is "".
			if (e.getAttribute(a1).equals(v1) && (a2 == null || e.getAttribute(a2).equals(v2))) {
				return child;
			}
		}
		return null;
	}

	/**
	 * Builds from the innermost tag outward. Each new element wraps the one before, so the last
	 * tag is the returned outermost element. An empty tags array gives null.
	 */
	private static Element build(Document doc, String[] tags, String[][] keys, String[][] vals) {
		Element inner = null;
		for (int k = 0; k < tags.length; k++) {
			Element e = doc.createElement(tags[k]);
			// keys may have fewer rows than tags, and a tag past the last row gets no attributes.
			// Each vals row must be at least as long as its keys row.
			for (int a = 0; k < keys.length && a < keys[k].length; a++) {
				if (vals[k][a] != null) {
					e.setAttribute(keys[k][a], vals[k][a]);
				}
			}
			if (inner != null) {
				e.appendChild(inner);
			}
			inner = e;
		}
		return inner;
	}
}
