/*
 * Receives an app id and its list of online user ids; OnLineHandler delivers these on the main
 * thread.
 */
package com.jh.common.messagecenter;

import java.util.List;

public interface IOnLineCallback {
	void onLine(String appId, List<String> userIds);
}
