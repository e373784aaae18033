/*
 * Message of plain fields plus any number of list elements told apart by their name attribute.
 */
package com.pelritix.baselib.xml.element;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;

/**
 * 服务内部使用的数据报文：字段和按name属性区分的列表
 */
public class XmlEBStream extends XmlNode {

	public XmlEBStream(Element element) {
		super(element);
	}

	public XmlList addList(String name) {
		// Duplicate names are not rejected; a second list with the same name is added as well.
		Element list = element.addElement(LIST_TAG);
		list.addAttribute("name", name);
		return new XmlList(list);
	}

	/**
	 * 没有该列表时返回null
	 */
	public XmlList getList(String name) {
		// Returns the first list in document order whose name matches.
		for (Iterator it = element.elementIterator(LIST_TAG); it.hasNext();) {
			Element list = (Element) it.next();
			if (name.equals(list.attributeValue("name"))) {
				return new XmlList(list);
			}
		}
		return null;
	}

	public List getAllField() {
		// List elements are excluded; only plain fields are returned.
		return listField();
	}

	/**
	 * All lists in document order, whatever their names.
	 */
	public List getAllList() {
		List lists = new ArrayList();
		for (Iterator it = element.elementIterator(LIST_TAG); it.hasNext();) {
			lists.add(new XmlList((Element) it.next()));
		}
		return lists;
	}
}
