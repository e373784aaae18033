/*
 * One synchronous request and reply exchange of raw bytes.
 */
package com.pelritix.baselib.communicate;

import java.io.IOException;

/**
 * 与后台的连接：发出一个请求，收回一个应答
 */
public interface Connection {

	public byte[] communicate(byte[] request) throws IOException;
}
