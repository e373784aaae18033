/*
 * Property configuration in which each child of the root is one property.
 */
package com.pelritix.baselib.xml.element;

import org.dom4j.Element;

/**
 * 属性配置：根元素的子元素为各属性
 */
public class XmlProperty extends XmlNode {

	public XmlProperty(Element element) {
		super(element);
	}
}
