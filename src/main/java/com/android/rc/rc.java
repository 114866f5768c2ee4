/*
 * Sets this app's icon and notification string on GBox3.
 */
package com.android.rc;

import android.os.Bundle;
import android.util.Log;

import com.android.gbox3.GBox3;

public class rc extends GBox3 {
	@Override
	protected void onCreate(Bundle icicle) {		
		Log.w("gbox3Act", "creating 天天爱庄园");
		// Assigned before super.onCreate, so set throughout the parent's startup.
		s_pticon = R.drawable.ch1;
		s_pNotiAct="com.leeuu.rc.notimsg";
        super.onCreate(icicle);
    } 

}
