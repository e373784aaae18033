package com.pelritix.baseframe.communicate.service;

import com.pelritix.baselib.communicate.socket.SocketConnection;
import com.pelritix.baselib.util.BytesUtil;

/**
 * Inherits configuration, tokens and host selection; only the exchange on the socket differs.
 */
public class CreditCardComService extends ExchangeComService {

	public CreditCardComService() {

	}

	/**
	 * 和信用卡中心通信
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
		return con.communicateWithCreditCard(BytesUtil.stringToBytes(request));
	}

}
