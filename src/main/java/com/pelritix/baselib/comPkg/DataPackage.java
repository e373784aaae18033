/*
 * Parses and writes a data string as a four-digit type and a four-digit flag followed by the
 * payload.
 */
package com.pelritix.baselib.comPkg;

/**
 * 数据包：数据类型(4位)、数据标志(4位)，后跟数据
 */
public class DataPackage {
	private int dataType;
	private int dataFlag;
	private String data;

	public DataPackage(int dataType, int dataFlag, String data) {
		this.dataType = dataType;
		this.dataFlag = dataFlag;
		this.data = data;
	}

	/**
	 * 从报文解析；不足8位头的报文整体作为数据
	 */
	public DataPackage(String wire) {
		// The header is taken only when the first eight characters are all digits. For example,
		// "00010002abc" gives type 1, flag 2 and data "abc". Otherwise type and flag stay 0.
		if (wire.length() >= 8 && wire.substring(0, 8).matches("\\d{8}")) {
			dataType = Integer.parseInt(wire.substring(0, 4));
			dataFlag = Integer.parseInt(wire.substring(4, 8));
			data = wire.substring(8);
		} else {
			data = wire;
		}
	}

	public String getData() {
		return data;
	}

	public String toString() {
		// The header is always written, so text parsed without a header comes back prefixed with
		// "00000000".
		return String.format("%04d%04d", new Object[] { Integer.valueOf(dataType), Integer.valueOf(dataFlag) }) + data;
	}
}
