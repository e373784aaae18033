/*
 * Base for periodic tasks; the config path must be set before run, and each instance runs once.
 */
package com.pelritix.baselib.task;

/**
 * 定时任务：启动程序设置配置文件路径后按周期执行run
 */
public abstract class TaskThd implements Runnable {
	protected String cfgFilePath;

	public void setCfgFilePath(String cfgFilePath) {
		this.cfgFilePath = cfgFilePath;
	}

	public abstract void run();
}
