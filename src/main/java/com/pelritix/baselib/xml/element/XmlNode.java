/*
 * Base wrapper that reads and writes attributes and fields of one dom4j element. Fields are child
 * elements keyed by tag, and children named list are skipped by listField. All subclasses share
 * the protected element, so changes made through any wrapper change the same tree.
 */
package com.pelritix.baselib.xml.element;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;

/**
 * XML元素的公共部分：属性，以及以子元素名为键、子元素文本为值的字段。名为list的子元素是列表，不算字段
 */
public class XmlNode {
	protected static final String LIST_TAG = "list";

	protected Element element;

	public XmlNode(Element element) {
		this.element = element;
	}

	public Element getElement() {
		return element;
	}

	public String getAttribute(String name) {
		return element.attributeValue(name);
	}

	/**
	 * 字段不存在时返回null
	 */
	public String getFieldValue(String name) {
		// The first child with the given tag is used.
		Element field = element.element(name);
		return field == null ? null : field.getText();
	}

	/**
	 * 字段已存在时改其值，否则加在最后
	 */
	public void addField(String name, String value) {
		Element field = element.element(name);
		if (field == null) {
			field = element.addElement(name);
		}
		// null is stored as empty text, so reading it back gives "".
		field.setText(value == null ? "" : value);
	}

	public List listField() {
		List fields = new ArrayList();
		for (Iterator it = element.elementIterator(); it.hasNext();) {
			Element child = (Element) it.next();
			// List children hold rows, not values, so they are left out.
			if (!LIST_TAG.equals(child.getName())) {
				fields.add(new XmlField(child));
			}
		}
		return fields;
	}

	public String asXmlDoc() {
		// Once attached to a document, the whole document is printed with its declaration; a
		// detached element prints alone.
		return element.getDocument() != null ? element.getDocument().asXML() : element.asXML();
	}
}
