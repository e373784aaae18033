/*
 * Static entry points that turn files or text into typed XML wrappers, or create empty ones. load
 * fails loudly with an unchecked exception, while parse returns null, so callers of the parseX
 * methods must check for null. Every create method starts a new document, so asXmlDoc on the
 * result prints the whole document.
 */
package com.pelritix.baselib.xml;

import com.pelritix.baselib.xml.element.XmlCreditCard;
import com.pelritix.baselib.xml.element.XmlEBStream;
import com.pelritix.baselib.xml.element.XmlExchange;
import com.pelritix.baselib.xml.element.XmlIni;
import com.pelritix.baselib.xml.element.XmlProperty;

import java.io.File;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * XML文档的读取、解析和创建
 */
public class XmlDocument {

	/**
	 * 读取文件的根元素，读不到时抛出非受检异常
	 */
	private static Element load(String path) {
		try {
			// Covers a missing file and malformed XML alike.
			return new SAXReader().read(new File(path)).getRootElement();
		} catch (Exception e) {
			throw new IllegalArgumentException("cannot load xml file " + path + ": " + e.getMessage(), e);
		}
	}

	/**
	 * 解析文本，不能解析或根元素不是root时返回null
	 */
	private static Element parse(String text, String root) {
		try {
			Element element = DocumentHelper.parseText(text).getRootElement();
			// A well-formed message with the wrong root is treated the same as unparseable text.
			return root.equals(element.getName()) ? element : null;
		} catch (Exception e) {
			return null;
		}
	}

	public static XmlIni loadXmlIni(String path) {
		return new XmlIni(load(path));
	}

	public static XmlProperty loadXmlProperty(String path) {
		return new XmlProperty(load(path));
	}

	public static XmlEBStream loadXmlEBStream(String path) {
		return new XmlEBStream(load(path));
	}

	public static XmlExchange loadXmlExchange(String path) {
		return new XmlExchange(load(path));
	}

	public static XmlExchange parseXmlExchange(String text) {
		Element element = parse(text, XmlExchange.ROOT);
		// Returns null for text that is not an exchange message.
		return element == null ? null : new XmlExchange(element);
	}

	public static XmlCreditCard parseXmlCreditCard(String text) {
		Element element = parse(text, XmlCreditCard.ROOT);
		// Returns null for text that is not a credit card message.
		return element == null ? null : new XmlCreditCard(element);
	}

	public static XmlExchange createXmlExchange() {
		Document doc = DocumentHelper.createDocument();
		// The root is attached to a new document, so asXmlDoc prints it with an XML declaration.
		return new XmlExchange(doc.addElement(XmlExchange.ROOT));
	}

	public static XmlEBStream createXmlEBStream() {
		Document doc = DocumentHelper.createDocument();
		return new XmlEBStream(doc.addElement("ebstream"));
	}
}
