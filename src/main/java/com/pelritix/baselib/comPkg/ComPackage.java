/*
 * Builds and parses one communication packet as a fixed 19-character header plus a body. The
 * parsing constructor fills the fields from wire text, and toString writes them back in the same
 * layout, so a parsed packet serialises to an equivalent string. A default packet is a data packet
 * with a blank id, sequence 0 and total 1.
 */
package com.pelritix.baselib.comPkg;

import com.pelritix.baselib.exception.AppException;
import com.pelritix.baselib.util.BaseFunc;

/**
 * 通信包：分包编号(8位)、标志(1位，1为数据包，0为取下一包的请求)、分包序号(5位)、分包总数(5位)，后跟分包数据。
 * 取包请求的总数字段带所取分包的序号
 */
public class ComPackage {
	/**
	 * The header is 8 id, 1 flag, 5 sequence and 5 total characters: 8+1+5+5 = 19.
	 */
	private static final int HEAD_LEN = 19;

	private String subpkgId = "";
	private boolean subpkgFlag = true;
	private short subpkgSn = 0;
	private short subpkgTotal = 1;
	private String subpkgBody = "";

	public ComPackage() {
	}

	/**
	 * 从报文解析，格式不符时抛AppException
	 */
	public ComPackage(String wire) throws AppException {
		// The length check makes charAt(8) safe to read; the flag character must be exactly '0' or
		// '1'.
		if (wire == null || wire.length() < HEAD_LEN
				|| "01".indexOf(wire.charAt(8)) < 0) {
			throw new AppException("ComPackage is error :" + wire);
		}
		try {
			// Both counts are checked before any field is set, so a failed parse leaves no partial
			// object. For example, "ABCDEFGH100001000002hello" gives id ABCDEFGH, a data flag,
			// sequence 1, total 2 and body "hello".
			subpkgSn = Short.parseShort(wire.substring(9, 14));
			subpkgTotal = Short.parseShort(wire.substring(14, 19));
		} catch (NumberFormatException e) {
			throw new AppException("ComPackage is error :" + wire, e);
		}
		subpkgId = wire.substring(0, 8);
		subpkgFlag = wire.charAt(8) == '1';
		subpkgBody = wire.substring(HEAD_LEN);
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		BaseFunc.append(sb, subpkgId, 8);
		sb.append(subpkgFlag ? '1' : '0');
		// The counts are zero-padded to five digits, so sequence 3 is written as "00003".
		sb.append(String.format("%05d%05d", new Object[] { Short.valueOf(subpkgSn), Short.valueOf(subpkgTotal) }));
		sb.append(subpkgBody);
		return sb.toString();
	}

	public void setSubpkgId(String subpkgId) {
		this.subpkgId = subpkgId;
	}

	public String getSubpkgId() {
		return subpkgId;
	}

	public void setSubpkgFlag(boolean subpkgFlag) {
		this.subpkgFlag = subpkgFlag;
	}

	public boolean getPackageFlag() {
		return subpkgFlag;
	}

	public void setSubpkgSn(short subpkgSn) {
		this.subpkgSn = subpkgSn;
	}

	public short getSubpkgSn() {
		return subpkgSn;
	}

	public void setSubpkgTotal(short subpkgTotal) {
		this.subpkgTotal = subpkgTotal;
	}

	public short getTotalNumber() {
		return subpkgTotal;
	}

	public void setSubpkgBody(String subpkgBody) {
		this.subpkgBody = subpkgBody;
	}

	public String getSubpkgData() {
		return subpkgBody;
	}
}
