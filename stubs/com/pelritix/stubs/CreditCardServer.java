package com.pelritix.stubs;

import com.pelritix.baselib.xml.XmlDocument;
import com.pelritix.baselib.xml.element.XmlCreditCard;
import com.pelritix.baselib.xml.element.XmlField;

import java.util.List;

/**
 * Stand-in for the credit card centre, which can't be had here. It answers a credit card package
 * with the fields it was sent and a response code computed from them: 00 when the card number
 * (cardno) is 16 digits, 14 (invalid card) otherwise; a package that is not a credit card package
 * gets 30 (format error).
 * <p>
 * java com.pelritix.stubs.CreditCardServer port
 */
public class CreditCardServer extends StubServer {

	protected String answer(String request) throws Exception {
		XmlCreditCard req = XmlDocument.parseXmlCreditCard(request);
		XmlCreditCard res = XmlDocument.parseXmlCreditCard("<creditcard/>");
		if (req == null) {
			res.addField("respcode", "30");
			return res.asXmlDoc();
		}
		List fields = req.listField();
		for (int i = 0; i < fields.size(); i++) {
			XmlField field = (XmlField) fields.get(i);
			res.addField(field.getName(), field.getValue());
		}
		String cardNo = req.getFieldValue("cardno");
		res.addField("respcode", cardNo != null && cardNo.matches("[0-9]{16}") ? "00" : "14");
		return res.asXmlDoc();
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.err.println("usage: CreditCardServer port");
			System.exit(1);
		}
		serveForever(new CreditCardServer(), Integer.parseInt(args[0]));
	}
}
