/*
 * Base for communication services; the token manager it holds caps how many communications run at
 * once.
 */
package com.pelritix.baselib.service;

import com.pelritix.baselib.token.TokenManager;

/**
 * 通信服务，以令牌限制并发的通信数
 */
public abstract class ComService implements Service {
	protected TokenManager tokenManager;
}
