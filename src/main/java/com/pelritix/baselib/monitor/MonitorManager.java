/*
 * Lends named monitors out by removing them from the table and takes them back by putting them in
 * again.
 */
package com.pelritix.baselib.monitor;

import java.util.Hashtable;

/**
 * 定时监控器的管理：借出后要归还，借出期间不能再借
 */
public class MonitorManager {
	private Hashtable timerMonitors = new Hashtable();

	/**
	 * 没有可借的监控器时返回null
	 */
	public synchronized Monitor getTimerMonitor(String name) {
		// While a monitor is out, a second get for the same name returns null until it is
		// returned.
		return (Monitor) timerMonitors.remove(name);
	}

	/**
	 * 归还监控器；启动时也以此交入各定时监控器
	 */
	public synchronized void returnTimerMonitor(String name, Monitor monitor) {
		// Hashtable rejects a null name or monitor with NullPointerException.
		timerMonitors.put(name, monitor);
	}
}
