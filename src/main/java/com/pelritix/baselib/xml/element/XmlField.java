/*
 * Single child element read as a name and text pair.
 */
package com.pelritix.baselib.xml.element;

import org.dom4j.Element;

/**
 * 字段：名称为元素名，值为元素文本
 */
public class XmlField extends XmlNode {

	public XmlField(Element element) {
		super(element);
	}

	public String getName() {
		return element.getName();
	}

	public String getValue() {
		// An empty element gives an empty string, not null.
		return element.getText();
	}
}
