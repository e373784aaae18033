/*
 * Process-wide name-to-object table shared by startup, services and tasks.
 */
package com.pelritix.baselib.service;

import java.util.Hashtable;

/**
 * 服务注册表，按名称登记和查找日志、服务等对象
 */
public class ServiceRegistry {
	private static ServiceRegistry instance = new ServiceRegistry();

	private Hashtable services = new Hashtable();

	public static ServiceRegistry getInstance() {
		return instance;
	}

	public void register(String name, Object service) {
		// Registering an existing name replaces the earlier object; Hashtable rejects null names
		// and objects.
		services.put(name, service);
	}

	/**
	 * 未登记的名称返回null
	 */
	public Object lookup(String name) {
		return services.get(name);
	}
}
