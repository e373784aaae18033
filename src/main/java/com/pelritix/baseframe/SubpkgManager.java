/*
 * Buffers oversized messages that travel in pieces, keyed by a piece-set id. Incoming client
 * pieces are appended with storeClientDataPkg and later joined by getCompleteSubpkg. Outgoing data
 * is cut by makeComPkg, which returns the first piece and keeps the rest for getSubpkgData to hand
 * out by index. Both tables are shared by these methods, and an entry leaves them on a full read,
 * on reading the last index, or through clearTimeout.
 */
package com.pelritix.baseframe;

import com.pelritix.baselib.comPkg.ComPackage;
import com.pelritix.baselib.comPkg.DataPackage;
import com.pelritix.baselib.exception.AppException;
import com.pelritix.baselib.util.BaseFunc;
import com.pelritix.baselib.util.MyDate;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 处理大包文件，拆分组合
 */
public class SubpkgManager {

	/**
	 * Set again by each constructor call from BaseFunc.append with width 8. storeClientDataPkg
	 * compares incoming ids with it to spot a package that carries no id yet.
	 */
	private static String NULL_SUBPKG_ID; // 空对象
	public static final int SUBPKG_MAX = 131072; // 包大小 128K

	// 默认 30分钟 超时
	private static final long TIMEOUT = 1800000L;

	private int serverIP = 0;

	private int id = 0;

	private Hashtable htSubpkgData; // 未组包的零散报文

	/**
	 * Only assignSubpkgId adds to this table, and clearTimeout reads it.
	 */
	private Hashtable htSubpkgTime; // 各零散报文的到来时间

	public SubpkgManager() {
		htSubpkgData = new Hashtable();
		htSubpkgTime = new Hashtable();
		StringBuffer sb = new StringBuffer();
		BaseFunc.append(sb, "", 8);
		NULL_SUBPKG_ID = sb.toString();
	}

	public void setIP(int ip) {
		serverIP = ip;
	}

	/**
	 * DESCRIPTION: 存储从客户端来的多个大包。当客户端分成数个大包传输时（例如一个大包为500K，则可能会分为4个大包传输），服务器需要将这4个
	 * 大包缓存起来，等到所有包都到齐之后再进行处理
	 * 
	 * @param comPkg
	 * @return
	 */
	public String storeClientDataPkg(ComPackage comPkg) {
		String subpkgId = comPkg.getSubpkgId();

		// A package without an id starts a new set, so it gets a fresh id, which is returned for
		// the following pieces.
		if (NULL_SUBPKG_ID.equals(subpkgId)) {
			subpkgId = assignSubpkgId();
		}

		Vector vecData = getSubpkg(subpkgId);
		if (vecData == null) {
			short totalNumber = comPkg.getTotalNumber();
			// totalNumber only sizes the Vector; pieces are appended in arrival order, not placed
			// by sequence number.
			vecData = new Vector(totalNumber);
			putSubpkg(subpkgId, vecData);
		}

		String subpkgData = comPkg.getSubpkgData();
		vecData.add(subpkgData);

		return subpkgId;
	}

	/**
	 * 将大包从前到后的剩余部分组合成一个返回值
	 * 
	 * @param subpkgId
	 *            String
	 * @return String
	 */
	public String getCompleteSubpkg(String subpkgId) {

		StringBuffer sbBuf = new StringBuffer();

		Vector vec = getSubpkg(subpkgId);
		if (vec != null) {
			int total = vec.size();

			for (int i = 0; i < total; i++) {
				sbBuf.append((String) vec.get(i));
			}
		}

		// Runs even for an unknown id, and in that case an empty string comes back.
		clearSubpkg(subpkgId);

		return sbBuf.toString();
	}

	/**
	 * DESCRIPTION: 返回该报文中的某一个大包
	 * 
	 * @param subpkgId
	 * @param index
	 * @throws AppException
	 * @return
	 */
	public String getSubpkgData(String subpkgId, int index) throws AppException {
		String data = "";
		Vector vec = getSubpkg(subpkgId);

		if (vec != null) {
			if (index < vec.size()) {
				data = (String) vec.elementAt(index);

				// Reading the last index frees the set. With 3 pieces, asking for index 2 returns
				// that piece and drops the id.
				if (vec.size() - 1 == index) {
					vec.clear();
					clearSubpkg(subpkgId);
				}
			} else {
				throw new AppException("FRBF012");
			}
		}

		return data;
	}

	/**
	 * DESCRIPTION：返回某一个编号报文一共有多少个大包
	 * 
	 * @param subpkgId
	 * @return
	 */
	public short getSubpkgTotal(String subpkgId) {
		short size = 0;
		Vector vec = getSubpkg(subpkgId);

		if (vec != null) {
			size = (short) vec.size();
		}

		return size;
	}

	/**
	 * 将一个Data Package化小包
	 * 
	 * @param dataPkg
	 *            DataPackage
	 * @return ComPackage
	 */
	public ComPackage makeComPkg(DataPackage dataPkg) {
		StringBuffer sbDataPkg = new StringBuffer(dataPkg.toString());
		Vector vecData = new Vector();
		// 分解成大包
		while (sbDataPkg.length() >= SUBPKG_MAX) {
			String strSubpkg = sbDataPkg.substring(0, SUBPKG_MAX);
			vecData.add(strSubpkg);
			sbDataPkg.delete(0, SUBPKG_MAX);
		}

		vecData.add(sbDataPkg.toString());

		String subpkgId = "";
		short totalNumber = (short) vecData.size();

		// A single piece keeps the empty id and is not stored, since nothing remains to fetch.
		if (totalNumber > 1) {
			subpkgId = assignSubpkgId();
			putSubpkg(subpkgId, vecData);
		}

		ComPackage comPkg = new ComPackage();
		comPkg.setSubpkgId(subpkgId);
		comPkg.setSubpkgTotal(totalNumber);
		comPkg.setSubpkgBody((String) vecData.elementAt(0));

		return comPkg;
	}

	/**
	 * 清除超时未取走的分包
	 */
	public void clearTimeout() {
		long current = new MyDate().getMilliSecond();

		// 检查所有subpkg
		for (Enumeration e = htSubpkgTime.keys(); e.hasMoreElements();) {
			String subpkgId = (String) e.nextElement();
			long makeTime = ((Long) htSubpkgTime.get(subpkgId)).longValue();
			// TIMEOUT is 30 minutes, and sets stored without a time record are never checked here.
			if (current - makeTime > TIMEOUT) {
				clearSubpkg(subpkgId);
			}
		}
	}

	private void clearSubpkg(String subpkgId) {
		htSubpkgData.remove(subpkgId);
		htSubpkgTime.remove(subpkgId);
	}

	private Vector getSubpkg(String subpkgId) {
		return (Vector) htSubpkgData.get(subpkgId);
	}

	private void putSubpkg(String subpkgId, Vector vec) {
		htSubpkgData.put(subpkgId, vec);
	}

	private synchronized String assignSubpkgId() {
		// Wraps so the next id is 0 instead of overflowing to a negative value.
		if (Integer.MAX_VALUE == id) {
			id = -1;
		}

		id++;

		StringBuffer sbSubpkgId = new StringBuffer(8);
		// 序号编号为IP:ID
		BaseFunc.append(sbSubpkgId, serverIP);
		BaseFunc.append(sbSubpkgId, id);
		String subpkgId = sbSubpkgId.toString();
		// Stamps the set's creation time for clearTimeout.
		Long current = new Long(new MyDate().getMilliSecond());
		htSubpkgTime.put(subpkgId, current);

		return subpkgId;
	}

}
