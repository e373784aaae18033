/*
 * Typed wrapper for a message whose root is creditcard.
 */
package com.pelritix.baselib.xml.element;

import org.dom4j.Element;

/**
 * 信用卡中心报文，根元素为creditcard
 */
public class XmlCreditCard extends XmlNode {
	public static final String ROOT = "creditcard";

	public XmlCreditCard(Element element) {
		super(element);
	}
}
