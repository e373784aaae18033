/*
 * Socket client for the exchange system, set up by init from an XML ini file. TOKEN fields size
 * the TokenManager that caps concurrent sends. Each section whose name contains HOST becomes a
 * host entry, and a BalancePolicy class named under POLICY is created by reflection and given
 * those hosts. send holds a token, asks the policy for a host, borrows a pooled connection and
 * passes the bytes to communicate, which CreditCardComService overrides to reach the credit card
 * centre.
 */
package com.pelritix.baseframe.communicate.service;

import com.pelritix.baselib.communicate.socket.SocketConnection;
import com.pelritix.baselib.communicate.socket.SocketFactory;
import com.pelritix.baselib.communicate.socket.SocketHostInfo;
import com.pelritix.baselib.exception.AppException;
import com.pelritix.baselib.policy.BalancePolicy;
import com.pelritix.baselib.service.ComService;
import com.pelritix.baselib.token.TokenManager;
import com.pelritix.baselib.util.BytesUtil;
import com.pelritix.baselib.xml.XmlDocument;
import com.pelritix.baselib.xml.element.XmlIni;
import com.pelritix.baselib.xml.element.XmlIniSection;

import java.util.List;
import java.util.Vector;

public class ExchangeComService extends ComService {

	private BalancePolicy policy;

	public ExchangeComService() {
	}

	/**
	 * 初始化connection池
	 * 
	 * @param cfgFilePath
	 *            String
	 * @throws AppException
	 */
	public void init(String cfgFilePath) throws AppException {

		XmlIni iniConfig = XmlDocument.loadXmlIni(cfgFilePath);

		// init Token Manager
		int tokens = Integer.parseInt(iniConfig.getFieldValue("TOKEN",
				"MAXCOUNT"));
		long tokenWaitTime = Long.parseLong(iniConfig.getFieldValue("TOKEN",
				"TOKENWAITTIME"));
		tokenManager = new TokenManager(tokens);
		tokenManager.setTokenWaitTime(tokenWaitTime);

		// 初始化hostAddrs
		Vector hostAddrs = new Vector();

		List listConfig = iniConfig.listSection();
		// Counts with iniConfig.size() while reading from listSection(), so both must describe the
		// same sections.
		for (int i = 0; i < iniConfig.size(); i++) {
			XmlIniSection xis = (XmlIniSection) listConfig.get(i);
			// Matches any section name that contains HOST, such as HOST1 or HOST2.
			if (xis.getAttribute("name").indexOf("HOST") >= 0) {
				SocketHostInfo sockHost = new SocketHostInfo();
				sockHost.setHostIP(xis.getFieldValue("HOSTIP"));
				sockHost.setHostPort(Integer.parseInt(xis
						.getFieldValue("HOSTPORT")));
				sockHost.setWeight(Integer.parseInt(xis
						.getFieldValue("WEIGHT")));
				// TIMEOUT is optional; without it, setSocketTimeOut is not called for that host.
				if (xis.getFieldValue("TIMEOUT") != null) {
					sockHost.setSocketTimeOut(Integer.parseInt(xis
							.getFieldValue("TIMEOUT")));
				}
				hostAddrs.add(sockHost);
			}
		}

		// init Policy
		try {
			policy = (BalancePolicy) (Class
					.forName(iniConfig.getFieldValue("POLICY", "POLICYCLASS"))
					.newInstance());
		} catch (Exception ex) {
			// Only the message is kept here; the original exception type is lost.
			throw new AppException(ex.getMessage());
		}

		policy.init(hostAddrs);
	}

	public void destroy() throws AppException {

	}

	public String send(String request) throws AppException {

		SocketFactory socketFactory = SocketFactory.getInstance();
		SocketConnection con = null;
		byte[] response = new byte[0];

		// The token is taken outside try, so the finally block releases it only after it was
		// actually acquired.
		if (!tokenManager.getToken()) {
			throw new AppException("FRBF016");
		}

		try {
			SocketHostInfo sockHost = (SocketHostInfo) policy.getValidHost();

			if (sockHost == null) {
				throw new AppException("FRBF017 "
						+ Thread.currentThread().getName());
			}

			con = (SocketConnection) socketFactory.getConnection(sockHost);

			response = communicate(request, con);

		} catch (Exception ex) {
			throw new AppException("FRBF018 " + ex.getMessage());
		} finally {

			tokenManager.releaseToken();
			socketFactory.returnConnection(con);
		}

		return BytesUtil.bytesToString(response);
	}

	/**
	 * 和交换系统通信
	 * 
	 * @param request
	 *            String
	 * @param con
	 *            SocketConnection
	 * @return byte[]
	 * @throws Exception
	 */
	protected byte[] communicate(String request, SocketConnection con)
			throws Exception {
		return con.communicateWithXP(BytesUtil.stringToBytes(request));
	}

}
