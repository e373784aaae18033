/*
 * Row container in which each child element is one row, whatever its tag.
 */
package com.pelritix.baselib.xml.element;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;

/**
 * 列表：&lt;list name="..."&gt;下的每个子元素为一行
 */
public class XmlList extends XmlNode {

	public XmlList(Element element) {
		super(element);
	}

	public XmlRow addRow(String name) {
		// The new row is appended as the last child.
		return new XmlRow(element.addElement(name));
	}

	/**
	 * 加入一行已脱离原列表的行
	 */
	public void addRow(XmlRow row) {
		// The row's element must first be removed from its old parent with deleteRow, since an
		// element can have only one parent.
		element.add(row.getElement());
	}

	/**
	 * 将行从列表中脱离
	 */
	public void deleteRow(XmlRow row) {
		element.remove(row.getElement());
	}

	/**
	 * 遍历行的副本，遍历中可删除行
	 */
	public Iterator getRowIterator() {
		// The snapshot lets callers delete rows while iterating without disturbing the traversal.
		List rows = new ArrayList();
		for (Iterator it = element.elementIterator(); it.hasNext();) {
			rows.add(new XmlRow((Element) it.next()));
		}
		return rows.iterator();
	}

	/**
	 * 第row行中名为name的字段，没有时返回null
	 */
	public XmlField getFieldElement(int row, String name) {
		List rows = element.elements();
		// A row index past the end gives null rather than throwing.
		if (row >= rows.size()) {
			return null;
		}
		Element field = ((Element) rows.get(row)).element(name);
		return field == null ? null : new XmlField(field);
	}

	public int size() {
		// Counts every child element as a row.
		return element.elements().size();
	}
}
