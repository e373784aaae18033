/*
 * One row of a list, with fields as child elements.
 */
package com.pelritix.baselib.xml.element;

import org.dom4j.Element;

/**
 * 列表中的一行，子元素为各字段
 */
public class XmlRow extends XmlNode {

	public XmlRow(Element element) {
		super(element);
	}
}
