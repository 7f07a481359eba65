/*
 * write emits the declaration and hands the root to writeElement at depth 0, which recurses with
 * depth + 1 for each child element; depth sets how many tabs newLine puts before a line.
 */
package com.cyvaza.util;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Writes a DOM element as UTF-8 XML. With indent, only elements that hold nothing but elements
 * get line breaks, so the text of an element reads back exactly as it was.
 */
public class XmlWriter {
	protected boolean indent;

	public XmlWriter(boolean indent) {
		this.indent = indent;
	}

	public void write(Element root, OutputStream out) throws IOException {
		Writer writer = new OutputStreamWriter(out, "UTF-8");
		writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		if (indent) {
			writer.write("\n");
		}
		writeElement(writer, root, 0);
		if (indent) {
			writer.write("\n");
		}
		// Flushed but not closed, so the caller still owns the stream.
		writer.flush();
	}

	protected void writeElement(Writer writer, Element element, int depth) throws IOException {
		writer.write("<" + element.getNodeName());
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Node attribute = attributes.item(i);
			writer.write(" " + attribute.getNodeName() + "=\"" + escape(attribute.getNodeValue()) + "\"");
		}
		NodeList children = element.getChildNodes();
		// An element with no child nodes at all is written self-closed, as <name/>.
		if (children.getLength() == 0) {
			writer.write("/>");
			return;
		}
		writer.write(">");
		// One text child, even whitespace, turns off line breaks for all of this element's
		// children.
		boolean onlyElements = true;
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i).getNodeType() != Node.ELEMENT_NODE) {
				onlyElements = false;
			}
		}
		boolean breakLines = indent && onlyElements;
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (breakLines) {
				newLine(writer, depth + 1);
			}
			// Text and CDATA are written escaped as plain text; comments and other node kinds are
			// left out.
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				writeElement(writer, (Element) child, depth + 1);
			} else if (child.getNodeType() == Node.TEXT_NODE
					|| child.getNodeType() == Node.CDATA_SECTION_NODE) {
				writer.write(escape(child.getNodeValue()));
			}
		}
		// The closing tag goes on its own line, one tab less than the children: the root's
		// children at depth 1 get one tab, its closing tag none.
		if (breakLines) {
			newLine(writer, depth);
		}
		writer.write("</" + element.getNodeName() + ">");
	}

	protected void newLine(Writer writer, int depth) throws IOException {
		writer.write("\n");
		for (int i = 0; i < depth; i++) {
			writer.write("\t");
		}
	}

	/**
	 * Escapes &, <, > and the double quote, enough for attributes written in double quotes; a<b
	 * becomes a&lt;b.
	 */
	protected static String escape(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
