/*
 * Client for the back-end server that moves requests and replies too large for one frame as
 * numbered pieces. init reads the same kind of ini file as the exchange client but leaves out
 * hosts of weight 0, and it fills okHostAddrs and allHostAddrs with the same objects. send cuts a
 * request into SUBPKG_MAX pieces and sends them in order through sendAndReceive. It carries
 * forward the piece-set id the server assigns, then pulls any remaining reply pieces by index. The
 * TokenManager inherited from ComService limits how many sends run at once.
 */
package com.pelritix.baseframe.communicate.service;

import com.pelritix.baseframe.SubpkgManager;
import com.pelritix.baselib.comPkg.ComPackage;
import com.pelritix.baselib.comPkg.DataPackage;
import com.pelritix.baselib.comPkg.ServicePackage;
import com.pelritix.baselib.communicate.Connection;
import com.pelritix.baselib.communicate.socket.SocketFactory;
import com.pelritix.baselib.communicate.socket.SocketHostInfo;
import com.pelritix.baselib.exception.AppException;
import com.pelritix.baselib.policy.BalancePolicy;
import com.pelritix.baselib.service.ComService;
import com.pelritix.baselib.token.TokenManager;
import com.pelritix.baselib.util.BaseFunc;
import com.pelritix.baselib.util.BytesUtil;
import com.pelritix.baselib.xml.XmlDocument;
import com.pelritix.baselib.xml.element.XmlIni;
import com.pelritix.baselib.xml.element.XmlIniSection;

import java.util.List;
import java.util.Vector;

/**
 * 前置机通信服务，负责和后台交流
 */
public class FrontEndComService extends ComService {

	private BalancePolicy policy;

	/**
	 * Holds the same host objects as allHostAddrs; resetPolicy passes these to the policy again.
	 */
	private Vector okHostAddrs;

	private Vector allHostAddrs;

	public FrontEndComService() {
		super();
		okHostAddrs = new Vector();
		allHostAddrs = new Vector();
	}

	/**
	 * 初始化connection池
	 * 
	 * @param cfgFilePath
	 *            String
	 * @throws Exception
	 */
	public void init(String cfgFilePath) throws Exception {

		XmlIni iniConfig = XmlDocument.loadXmlIni(cfgFilePath);

		// init Token Manager
		int tokens = Integer.parseInt(
				iniConfig.getFieldValue("TOKEN", "MAXCOUNT"));
		long tokenWaitTime = Long.parseLong(iniConfig.getFieldValue("TOKEN",
				"TOKENWAITTIME"));
		tokenManager = new TokenManager(tokens);
		tokenManager.setTokenWaitTime(tokenWaitTime);

		// 初始化hostAddrs，权重为0的主机不加入
		List listCfg = iniConfig.listSection();
		for (int i = 0; i < iniConfig.size(); i++) {
			XmlIniSection xis = (XmlIniSection) listCfg.get(i);
			if (xis.getAttribute("name").indexOf("HOST") >= 0) {
				SocketHostInfo sockHost = new SocketHostInfo();
				sockHost.setHostIP(xis.getFieldValue("HOSTIP"));
				sockHost.setHostPort(Integer.parseInt(xis
						.getFieldValue("HOSTPORT")));
				sockHost.setWeight(Integer.parseInt(xis
						.getFieldValue("WEIGHT")));
				if (xis.getFieldValue("TIMEOUT") != null) {
					sockHost.setSocketTimeOut(Integer.parseInt(xis
							.getFieldValue("TIMEOUT")));
				}
				// Compares the raw text, so only a WEIGHT of exactly "0" is left out.
				if (!"0".equals(xis.getFieldValue("WEIGHT"))) {
					allHostAddrs.add(sockHost);
					okHostAddrs.add(sockHost);
				}
			}
		}

		// init Policy
		policy = (BalancePolicy) (Class
				.forName(iniConfig.getFieldValue("POLICY", "POLICYCLASS"))
				.newInstance());

		// Must run after the host loop, because the policy receives the filled list.
		policy.init(allHostAddrs);
	}

	public void destroy() throws Exception {
	}

	/**
	 * 和后台服务器通信，请求和应答都可能分成多个包传输
	 * 
	 * @param reqServicePkg
	 *            ServicePackage
	 * @throws AppException
	 * @return String
	 */
	public String send(ServicePackage reqServicePkg) throws AppException {
		SocketFactory socketFactory = SocketFactory.getInstance();
		SocketHostInfo sockHost;
		ComPackage comSubPkg;
		ComPackage comPkg;

		if (!tokenManager.getToken()) {
			throw new AppException("FRBF014");
		}
		try {
			// The host is chosen once, so every piece of one exchange goes to the same host.
			sockHost = (SocketHostInfo) policy.getValidHost();
			if (sockHost == null) {
				throw new AppException("FRBF015 "
						+ Thread.currentThread().getName());
			}

			DataPackage reqDataPkg = new DataPackage(0, 0, reqServicePkg
					.toString());
			Vector vtReqData = BaseFunc.SplitString(reqDataPkg.toString(),
					SubpkgManager.SUBPKG_MAX);

			// Empty for the first piece. After that, the id from the server's reply is sent with
			// each following piece.
			String subPkgId = "";
			DataPackage resDataPkg = null;

			// Step 1： 发送请求数据到后台，数据量可能较大，需要分包
			for (int i = 0; i < vtReqData.size(); i++) {
				comSubPkg = new ComPackage();
				comSubPkg.setSubpkgId(subPkgId);
				comSubPkg.setSubpkgFlag(true);
				comSubPkg.setSubpkgSn((short) i);
				comSubPkg.setSubpkgTotal((short) vtReqData.size());
				comSubPkg.setSubpkgBody((String) vtReqData.get(i));

				comPkg = sendAndReceive(socketFactory, sockHost, comSubPkg);

				// 后台数据量较小，只需返回一个包
				if (comPkg.getPackageFlag() && 1 == comPkg.getTotalNumber()) {
					resDataPkg = new DataPackage(comPkg.getSubpkgData());
				} else {

					// 后台也返回多个数据包
					if (comPkg.getPackageFlag()) { // group-package
						Vector rcvFromBPComPkgs = new Vector();
						rcvFromBPComPkgs.add(comPkg.getSubpkgData());

						// Step 2.2 请求剩下的其他包
						for (int j = 1; j < comPkg.getTotalNumber(); j++) {
							ComPackage comResponsePkg = new ComPackage();
							comResponsePkg.setSubpkgFlag(false);
							comResponsePkg.setSubpkgId(comPkg.getSubpkgId());
							comResponsePkg.setSubpkgSn(comPkg.getSubpkgSn());
							// The index of the wanted piece travels in the total field of a fetch
							// request marked with flag false.
							comResponsePkg.setSubpkgTotal((short) j);

							comPkg = sendAndReceive(socketFactory, sockHost,
									comResponsePkg);

							// 将请求数据加入到集合中
							rcvFromBPComPkgs.add(comPkg.getSubpkgData());
						}

						StringBuffer sbtemp = new StringBuffer();
						for (int k = 0; k < rcvFromBPComPkgs.size(); k++) {
							sbtemp.append((String) rcvFromBPComPkgs.get(k));
						}

						resDataPkg = new DataPackage(sbtemp.toString());
					} else { // 请求包尚未发完，记下后台分配的分包编号
						// A 300000-character request makes three pieces: pieces 0 and 1 get
						// replies with flag false, whose id is reused, and the reply to piece 2,
						// with flag true, carries the answer.
						subPkgId = comPkg.getSubpkgId();
					}
				}
			}
			return resDataPkg.getData();
		} finally {
			// Reached on success and on failure, and only after the token check outside try
			// succeeded.
			tokenManager.releaseToken();
		}

	}

	public void resetPolicy() {
		// Rebuilds the policy from okHostAddrs. Because getOkHostAddrs returns this same Vector,
		// changes made through it take effect here.
		policy.init(okHostAddrs);
	}

	public Vector getOkHostAddrs() {
		return okHostAddrs;
	}

	public Vector getAllHostAddrs() {
		return allHostAddrs;
	}

	private ComPackage sendAndReceive(SocketFactory socketFactory,
			SocketHostInfo sockHost, ComPackage reqComPkg) throws AppException {
		ComPackage comPkg = null;
		Connection con = null;
		try {
			// Each call borrows a connection and returns it in finally, so one multi-piece
			// exchange may use several pooled connections.
			con = socketFactory.getConnection(sockHost);
			byte[] read = con.communicate(BytesUtil.stringToBytes(reqComPkg
					.toString()));
			comPkg = new ComPackage(BytesUtil.getStringFromBytes(read, 0,
					read.length));
		} catch (Exception ex) {
			// Any failure while talking to the host or building the reply package becomes FRBF013
			// with the cause's message.
			throw new AppException("FRBF013 " + ex.getMessage());
		} finally {
			socketFactory.returnConnection(con);
		}
		return comPkg;
	}

}
