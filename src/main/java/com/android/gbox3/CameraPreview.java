/*
 * Opens camera mNo at the supported preview size closest to the requested one, shows the preview
 * on this SurfaceView and passes every frame, with that size, to GBox3Lib.putCameraData. Preview
 * needs both an open camera and an existing surface, so onResume and surfaceCreated each start it
 * when the other has already happened. onPause releases the camera, and mHasSurface carries over
 * so a reopened camera previews at once.
 */
package com.android.gbox3;

import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

// Gives camera number no a preview surface and hands each preview frame to the engine.
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private final int mNo;
	private final int mWidth;
	private final int mHeight;
	private Camera mCamera = null;
	private Camera.Size mSize = null;
	private boolean mHasSurface = false;

	public CameraPreview(GBox3 activity, int mode, int no, int w, int h) {
		super(activity);
		mNo = no;
		mWidth = w;
		mHeight = h;
		getHolder().addCallback(this);
		onResume();
	}

	public void onResume() {
		if (mCamera != null)
			return;
		try {
			mCamera = Camera.open(mNo);
			Camera.Parameters p = mCamera.getParameters();
			mSize = null;
			for (Camera.Size s : p.getSupportedPreviewSizes()) {
				// Keeps the size with the smallest sum of width and height differences; a tie
				// keeps the earlier size. For 640x480, 800x600 (score 280) beats 1280x720 (score
				// 880).
				if (mSize == null || Math.abs(s.width - mWidth) + Math.abs(s.height - mHeight)
						< Math.abs(mSize.width - mWidth) + Math.abs(mSize.height - mHeight))
					mSize = s;
			}
			p.setPreviewSize(mSize.width, mSize.height);
			mCamera.setParameters(p);
			mCamera.setPreviewCallback(this);
			if (mHasSurface)
				StartPreview();
		} catch (Exception e) {
			Log.e("gbox3java", "camera " + mNo + " open failed: " + e);
			// Any failure, including an empty size list that leaves mSize null, releases the
			// camera so mCamera is null again and a later onResume retries.
			CloseCamera();
		}
	}

	public void onPause() {
		CloseCamera();
	}

	public void CloseCamera() {
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	private void StartPreview() {
		try {
			mCamera.setPreviewDisplay(getHolder());
			mCamera.startPreview();
		} catch (Exception e) {
			Log.e("gbox3java", "camera preview failed: " + e);
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		mHasSurface = true;
		if (mCamera != null)
			StartPreview();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		mHasSurface = false;
		if (mCamera != null)
			mCamera.stopPreview();
	}

	public void onPreviewFrame(byte[] data, Camera camera) {
		GBox3Lib.putCameraData(mSize.width, mSize.height, data);
	}
}
