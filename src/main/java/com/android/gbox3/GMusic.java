/*
 * A static Context slot set by setContext; each call replaces the last.
 */
package com.android.gbox3;

import android.content.Context;

// keeps the activity's context for the engine
public class GMusic {
	static Context s_pContext = null;

	public static void setContext(Context context) {
		s_pContext = context;
	}
}
