/*
 * Lifecycle contract for registry objects: init with a config path, then destroy.
 */
package com.pelritix.baselib.service;

/**
 * 服务：注册后按各自的配置文件初始化
 */
public interface Service {

	public void init(String cfgFilePath) throws Exception;

	public void destroy() throws Exception;
}
