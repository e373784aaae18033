/*
 * Picks hosts by weighted round robin using a counter that advances on every successful pick.
 */
package com.pelritix.baselib.policy;

import com.pelritix.baselib.communicate.socket.SocketHostInfo;

import java.util.Vector;

/**
 * 按权重轮流选择主机的均衡策略：一轮中每台主机被选中的次数等于其权重，权重为0的从不选中
 */
public class BalancePolicy {
	private Vector hosts = new Vector();
	private int turn = 0;

	public synchronized void init(Vector hostAddrs) {
		// The vector is copied, so later changes to the caller's vector have no effect; the
		// counter restarts at 0.
		hosts = new Vector(hostAddrs);
		turn = 0;
	}

	/**
	 * 没有可选主机时返回null
	 */
	public synchronized Object getValidHost() {
		// Weights are summed on every call, so a weight changed on a host takes effect at the next
		// pick.
		int total = 0;
		for (int i = 0; i < hosts.size(); i++) {
			total += ((SocketHostInfo) hosts.get(i)).getWeight();
		}
		if (total <= 0) {
			return null;
		}
		// The counter position is mapped onto cumulative weights. With weights 2 and 1 the total
		// is 3: points 0 and 1 pick the first host, and point 2 goes past it (2-2=0) to the second
		// host (0-1=-1).
		int point = turn++ % total;
		for (int i = 0; i < hosts.size(); i++) {
			SocketHostInfo host = (SocketHostInfo) hosts.get(i);
			point -= host.getWeight();
			if (point < 0) {
				return host;
			}
		}
		return null;
	}
}
