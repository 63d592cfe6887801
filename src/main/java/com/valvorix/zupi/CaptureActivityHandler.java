/*
 * Drives a capture on the thread that created the handler. Construction starts the preview, and
 * setCapture asks CameraManager for a picture. The JPEG bytes come back as a message, so
 * handleMessage decodes them and opens CameraPreview with CameraView's photo extras.
 * quitSynchronously stops the preview and discards any capture still queued.
 */
package com.valvorix.zupi;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

/**
 * Runs CameraView's camera: starts the preview, takes the picture and hands it to CameraPreview.
 */
public final class CaptureActivityHandler extends Handler {
	private static final int MSG_CAPTURED = 1;

	private final CameraView activity;

	public CaptureActivityHandler(CameraView activity) {
		this.activity = activity;
		// CameraManager.openDriver must have run before this; with no open camera, startPreview
		// does nothing and no preview runs.
		CameraManager.get().startPreview();
	}

	public void setCapture() {
		CameraManager.get().takePicture(new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				// Posts the bytes to this handler instead of using them inside the camera
				// callback, so decoding and starting the activity happen in handleMessage on the
				// handler's thread.
				obtainMessage(MSG_CAPTURED, data).sendToTarget();
			}
		});
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == MSG_CAPTURED) {
			byte[] data = (byte[]) message.obj;
			// The bitmap travels in a static field rather than in the Intent; CameraPreview shows
			// it from there.
			CameraView.CAPTURED_BITMAP = BitmapFactory.decodeByteArray(data, 0, data.length);
			Intent it = new Intent(activity, CameraPreview.class);
			it.putExtra("userId", activity.userId);
			it.putExtra("isBusinessPhoto", activity.isBusinessPhoto);
			it.putExtra("busId", activity.busId);
			it.putExtra("busName", activity.busName);
			activity.startActivity(it);
			activity.finish();
		}
	}

	public void quitSynchronously() {
		CameraManager.get().stopPreview();
		removeMessages(MSG_CAPTURED);
	}
}
