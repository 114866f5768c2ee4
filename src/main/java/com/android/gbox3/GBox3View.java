/*
 * A GLSurfaceView driven by a GBoxRenderer, set in the constructor because a GLSurfaceView accepts
 * its renderer only once.
 */
package com.android.gbox3;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class GBox3View extends GLSurfaceView {

	public GBox3View(Context context) {
		super(context);
		setRenderer(new GBoxRenderer());
	}

	// keys go to the engine on the GL thread, between its frames
	public void SendKeyDown(final int key, final int param) {
		queueEvent(new Runnable() {
			public void run() {
				GBox3Lib.KeyDown(key, param);
			}
		});
	}
}
