package com.pelritix.stubs;

import com.pelritix.baseframe.SubpkgManager;
import com.pelritix.baselib.comPkg.ComPackage;
import com.pelritix.baselib.comPkg.DataPackage;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Stands in for the BP server (back-end processor). Speaks FrontEndComService's sub-package
 * protocol, using SubpkgManager for its side: request parts are stored until the last one arrives,
 * a large reply is handed out part by part. The reply to a service is
 * &lt;result serviceId="..."&gt;the service's text&lt;/result&gt;, so a large request gets a large
 * reply. Start: java com.pelritix.stubs.BpServer port
 */
public class BpServer extends StubServer {

	private SubpkgManager subpkgMan = new SubpkgManager();

	public static void main(String[] args) throws Exception {
		serveForever(new BpServer(), Integer.parseInt(args[0]));
	}

	protected synchronized String answer(String request) throws Exception {
		ComPackage comPkg = new ComPackage(request);
		ComPackage reply;
		if (comPkg.getPackageFlag()) {
			String id = subpkgMan.storeClientDataPkg(comPkg);
			if (comPkg.getSubpkgSn() + 1 < comPkg.getTotalNumber()) {
				// more request parts to come: ask for the next one under this id
				reply = new ComPackage();
				reply.setSubpkgFlag(false);
				reply.setSubpkgId(id);
			} else {
				DataPackage reqDataPkg = new DataPackage(subpkgMan.getCompleteSubpkg(id));
				reply = subpkgMan.makeComPkg(new DataPackage(0, 0, serve(reqDataPkg.getData())));
			}
		} else {
			// a fetch: the total field carries the index of the wanted part
			String id = comPkg.getSubpkgId();
			reply = new ComPackage();
			reply.setSubpkgId(id);
			reply.setSubpkgTotal(subpkgMan.getSubpkgTotal(id));
			reply.setSubpkgBody(subpkgMan.getSubpkgData(id, comPkg.getTotalNumber()));
		}
		return reply.toString();
	}

	// the result of one ServicePackage: its text echoed under its serviceId
	private String serve(String service) throws Exception {
		Element request = DocumentHelper.parseText(service).getRootElement();
		Element result = DocumentHelper.createElement("result");
		result.addAttribute("serviceId", request.attributeValue("serviceId"));
		result.setText(request.getText());
		return result.asXML();
	}
}
