/*
 * Caps concurrent holders with a fair-free semaphore; each successful getToken must be paired with
 * one releaseToken.
 */
package com.pelritix.baselib.token;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * 令牌管理：至多count个令牌，取令牌至多等待tokenWaitTime毫秒
 */
public class TokenManager {
	private Semaphore tokens;
	private long tokenWaitTime = 0;

	public TokenManager(int count) {
		// A count of 0 makes every getToken wait the full timeout and then return false.
		tokens = new Semaphore(count);
	}

	public void setTokenWaitTime(long ms) {
		tokenWaitTime = ms;
	}

	/**
	 * 等待超时仍无空闲令牌时返回false
	 */
	public boolean getToken() {
		try {
			// The default wait of 0 means a single immediate try. An interrupt also gives false.
			return tokens.tryAcquire(tokenWaitTime, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			return false;
		}
	}

	public void releaseToken() {
		// Releasing without a prior successful acquire raises the number of available tokens above
		// count.
		tokens.release();
	}
}
