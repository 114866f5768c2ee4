/*
 * Forwards GLSurfaceView renderer callbacks to GBox3Lib: GL setup when the surface is created, the
 * new size on resize, and one step per drawn frame.
 */
package com.android.gbox3;

import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class GBoxRenderer implements GLSurfaceView.Renderer {

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Log.i("gbox3java", "onSurfaceCreated");
        GBox3Lib.InitGL();
    }

    public void onSurfaceChanged(GL10 gl, int w, int h) {
    	Log.i("gbox3java", "onSurfaceChanged");
    	GBox3Lib.SetGLSize(w, h);
    }

    public void onDrawFrame(GL10 gl) {    	
        try {
        	GBox3Lib.step();
			} catch (Exception e) {
				Log.e("gbox3java", "GBox3Lib: step exception");
			}
    }

 
}
