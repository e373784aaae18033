/*
 * Named monitor whose only action is writing added nodes to the framework log.
 */
package com.pelritix.baselib.monitor;

import com.pelritix.baselib.log.CustomLogger;
import com.pelritix.baselib.service.ServiceRegistry;

/**
 * 监控器：加入的节点记入框架日志
 */
public class Monitor {
	private String name;

	public Monitor(String name) {
		this.name = name;
	}

	public void addNode(Class source, String node) {
		// The logger is looked up on every call, so a logger must be registered as logger.FrameLog
		// before any node is added.
		CustomLogger logger = (CustomLogger) ServiceRegistry.getInstance().lookup("logger.FrameLog");
		logger.debug("Monitor " + name + " node " + node + " added by " + source.getName());
	}
}
