/*
 * Wraps one section element.
 */
package com.pelritix.baselib.xml.element;

import org.dom4j.Element;

/**
 * ini配置的一节：&lt;section name="..."&gt;，子元素为各配置项
 */
public class XmlIniSection extends XmlNode {

	public XmlIniSection(Element element) {
		super(element);
	}
}
