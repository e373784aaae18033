/*
 * Mutable description of one back-end host, read by SocketFactory for the address and timeout, and
 * by BalancePolicy for the weight.
 */
package com.pelritix.baselib.communicate.socket;

/**
 * 主机信息：地址、端口、权重、超时(毫秒)和出错次数
 */
public class SocketHostInfo {
	private String hostIP;
	private int hostPort;
	/**
	 * Relative share of selections in a weighted round, where 0 means the host is never chosen.
	 */
	private int weight;
	/**
	 * Used for both the connect timeout and the read timeout; the default of 0 means no timeout.
	 */
	private int socketTimeOut = 0;
	/**
	 * Error counter that is only stored here and starts at 0.
	 */
	private int errTimes = 0;

	public String getHostIP() {
		return hostIP;
	}

	public void setHostIP(String hostIP) {
		this.hostIP = hostIP;
	}

	public int getHostPort() {
		return hostPort;
	}

	public void setHostPort(int hostPort) {
		this.hostPort = hostPort;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public int getSocketTimeOut() {
		return socketTimeOut;
	}

	public void setSocketTimeOut(int socketTimeOut) {
		this.socketTimeOut = socketTimeOut;
	}

	public int getErrTimes() {
		return errTimes;
	}

	public void setErrTimes(int errTimes) {
		this.errTimes = errTimes;
	}
}
