/*
 * Exchange message with fields and at most one list, read through the first list element.
 */
package com.pelritix.baselib.xml.element;

import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * 与交换系统往来的报文，根元素为exchange，字段之外至多带一个列表
 */
public class XmlExchange extends XmlNode {
	public static final String ROOT = "exchange";

	public XmlExchange(Element element) {
		super(element);
	}

	public void setField(String name, String value) {
		// An existing field is overwritten rather than duplicated.
		addField(name, value);
	}

	/**
	 * 字段个数
	 */
	public int size() {
		return listField().size();
	}

	public List getAllField() {
		return listField();
	}

	/**
	 * 报文中的列表，没有时为一个空列表
	 */
	public XmlList getList() {
		Element list = element.element(LIST_TAG);
		// When no list exists, the returned list wraps a detached element, so rows added to it do
		// not appear in the message.
		return new XmlList(list != null ? list : DocumentHelper.createElement(LIST_TAG));
	}
}
