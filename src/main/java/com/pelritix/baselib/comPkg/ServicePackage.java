/*
 * Collects the fields of a service request and serialises them as one service element. The channel
 * id and format default to 0 and the service id to empty.
 */
package com.pelritix.baselib.comPkg;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * 服务请求包，报文为XML：&lt;service channelId serviceId pkgFormat&gt;服务报文&lt;/service&gt;
 */
public class ServicePackage {
	private int channelId;
	private String serviceId = "";
	private int pkgFormat;
	private String service = "";

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public void setPkgFormat(int pkgFormat) {
		this.pkgFormat = pkgFormat;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String toString() {
		// A new document is built on every call, so setters can still change the output after an
		// earlier toString. For example, service id ECHO and body hello give <service
		// channelId="0" serviceId="ECHO" pkgFormat="0">hello</service>.
		Document doc = DocumentHelper.createDocument();
		Element root = doc.addElement("service");
		root.addAttribute("channelId", String.valueOf(channelId));
		root.addAttribute("serviceId", serviceId);
		root.addAttribute("pkgFormat", String.valueOf(pkgFormat));
		// The body is set as element text, so markup characters in it are escaped instead of
		// becoming child elements.
		root.setText(service);
		return root.asXML();
	}
}
