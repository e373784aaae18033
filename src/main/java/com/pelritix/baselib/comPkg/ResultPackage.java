/*
 * Accepts a reply only if it parses as XML whose root element is named result, and keeps the
 * original text for toString.
 */
package com.pelritix.baselib.comPkg;

import com.pelritix.baselib.exception.AppException;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;

/**
 * 后台应答包，报文为根元素是result的XML
 */
public class ResultPackage {
	private String result;

	/**
	 * 不是应答包时抛AppException
	 */
	public ResultPackage(String reply) throws AppException {
		Document doc;
		try {
			// Any parse failure is wrapped, so callers only need to handle AppException.
			doc = DocumentHelper.parseText(reply);
		} catch (Exception e) {
			throw new AppException("ResultPackage is error :" + e.getMessage(), e);
		}
		if (!"result".equals(doc.getRootElement().getName())) {
			throw new AppException("ResultPackage is error :" + doc.getRootElement().getName());
		}
		// The raw text is stored, not the parsed document, so toString returns the reply byte for
		// byte.
		result = reply;
	}

	public String toString() {
		return result;
	}
}
