/*
 * Reads sections of an ini-style XML file. Every lookup rescans the section elements, so changes
 * made to the element tree are always visible.
 */
package com.pelritix.baselib.xml.element;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;

/**
 * ini配置：根元素下的section按name属性区分
 */
public class XmlIni extends XmlNode {

	public XmlIni(Element element) {
		super(element);
	}

	/**
	 * Wraps each section element in document order.
	 */
	public List listSection() {
		List sections = new ArrayList();
		for (Iterator it = element.elementIterator("section"); it.hasNext();) {
			sections.add(new XmlIniSection((Element) it.next()));
		}
		return sections;
	}

	public int size() {
		return element.elements("section").size();
	}

	/**
	 * 没有该节时返回null
	 */
	public XmlIniSection getSection(String name) {
		// The first section with a matching name wins; a null name matches nothing.
		List sections = listSection();
		for (int i = 0; i < sections.size(); i++) {
			XmlIniSection section = (XmlIniSection) sections.get(i);
			if (name != null && name.equals(section.getAttribute("name"))) {
				return section;
			}
		}
		return null;
	}

	public String getFieldValue(String section, String key) {
		XmlIniSection sec = getSection(section);
		// For example, SETTINGS and file return the text of the file child of the section named
		// SETTINGS, or null if either is missing.
		return sec == null ? null : sec.getFieldValue(key);
	}
}
