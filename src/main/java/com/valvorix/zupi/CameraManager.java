/*
 * Keeps one process-wide camera holder that CameraView and CaptureActivityHandler reach through
 * get(), once init has made it. openDriver opens the device and binds it to the preview surface.
 * startPreview and stopPreview follow the previewing flag, so repeated calls do nothing.
 * takePicture shoots once, and closeDriver stops the preview and releases the device. Calls must
 * run in the order open, preview, picture or stop, close; while no camera is open, every call does
 * nothing.
 */
package com.valvorix.zupi;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Owns the one android.hardware.Camera that CameraView shows and CaptureActivityHandler shoots
 * with.
 */
public final class CameraManager {
	/**
	 * get answers null until init has run, and each init replaces the instance it answers.
	 */
	private static CameraManager cameraManager;

	private Camera camera;
	/**
	 * Mirrors whether the preview is running, so startPreview and stopPreview never reach the
	 * camera twice in a row.
	 */
	private boolean previewing;

	public static CameraManager init(Context context) {
		cameraManager = new CameraManager();
		return cameraManager;
	}

	public static CameraManager get() {
		return cameraManager;
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = Camera.open();
			// A null from Camera.open becomes an IOException, the same failure type that
			// setPreviewDisplay throws, so callers handle both alike.
			if (camera == null) {
				throw new IOException("No camera");
			}
			camera.setPreviewDisplay(holder);
		}
	}

	public void closeDriver() {
		if (camera != null) {
			// The preview stops before release, which also resets the flag, so a camera opened
			// later can start its preview again.
			stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			camera.stopPreview();
			previewing = false;
		}
	}

	/** The preview stops while the camera takes the picture. */
	public void takePicture(Camera.PictureCallback callback) {
		if (camera != null && previewing) {
			// Clearing the flag first makes a second takePicture a no-op until the next
			// startPreview, and lets startPreview run again after the shot.
			previewing = false;
			camera.takePicture(null, null, callback);
		}
	}
}
