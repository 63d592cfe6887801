/*
 * Runs a full-screen landscape camera preview and triggers captures. The camera opens only once
 * the activity is resumed and the SurfaceView's surface exists. onResume opens it directly if
 * hasSurface is set, and otherwise registers this activity as the surface callback so
 * surfaceCreated opens it. onPause stops and clears the capture handler, disables the orientation
 * listener and closes the camera driver, so every resume starts afresh. Static fields make the
 * screen size, the captured bitmap and the rotation taken from device orientation readable
 * elsewhere; CameraPreview reads CAPTURED_BITMAP.
 */
package com.valvorix.zupi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;

import java.io.IOException;

public class CameraView extends Activity implements SurfaceHolder.Callback {
	private CaptureActivityHandler handler;
	private SurfaceView view;
	private boolean hasSurface = false;
	private Button btnCapture;

    /**
     * Static, so it outlives this activity and is read by CameraPreview.
     */
    public static Bitmap CAPTURED_BITMAP=null;
	public boolean isBusinessPhoto = false;

	public static int screenWidth, screenHeight;

	public int userId;
	public int busId;
	public String busName;

    private MyOrientationListener mOrientationListener;

    /**
     * Rotation in degrees set by the orientation listener to 0, 90, 180 or 270; it is 0 until the
     * first orientation event.
     */
    public static int CAPTURED_BITMAP_ORIENTATION = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_main);

		getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		view = (SurfaceView) findViewById(R.id.surface_view);

		//set up chế độ màn hình
	    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    
	    //handle chụp ảnh
	    btnCapture = (Button) findViewById(R.id.btnCapture);
	    btnCapture.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("CameraView", "CAPTURED_BITMAP_ORIENTATION="+CAPTURED_BITMAP_ORIENTATION);
				// handler is null until the camera has opened, and again after onPause, so a tap
				// in either state does nothing.
				if(handler!=null){
					handler.setCapture();
				}
			}
		});
		
		Intent params = getIntent();
		userId = params.getIntExtra("userId", 0);
		isBusinessPhoto = params.getBooleanExtra("isBusinessPhoto", false);
		busId = params.getIntExtra("busId",0);
		busName = params.getStringExtra("busName");

		Display display = getWindowManager().getDefaultDisplay(); 
		screenWidth = display.getWidth();
		// Kept in static fields so code outside this activity can read the screen size.
		screenHeight = display.getHeight();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
	    switch (keyCode){
	        case KeyEvent.KEYCODE_BACK:
	        			finish();
	            		handled = true;
	                    break;
	    }
	    // Back finishes; every other key returns false without reaching the superclass handler.
	    return handled;
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			// If openDriver throws, the handler below is never created and the capture button
			// stays inert; both exception types are only printed.
			CameraManager.init(CameraView.this).openDriver(surfaceHolder);
			
			// An existing handler is reused, so repeated calls never create a second one.
			if (handler == null) {
				handler = new CaptureActivityHandler(CameraView.this);
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder surfaceHolder = view.getHolder();
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(CameraView.this);
			// The push-buffer type is what older Android versions require for a camera preview
			// surface.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

        // Created once and re-enabled on every resume, because onPause disables it.
        if(mOrientationListener == null){
            mOrientationListener = new MyOrientationListener();
        }
        mOrientationListener.enable();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (handler != null) {
			// The handler is stopped and cleared before the driver closes below; the next resume
			// builds a new one through initCamera.
			handler.quitSynchronously();
			handler = null;
		}

        if(mOrientationListener!=null) {
            mOrientationListener.disable();
        }
		
		CameraManager c = CameraManager.get();
		if(c!=null){
			c.closeDriver();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard keeps a second surfaceCreated from opening the camera again.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The next onResume then waits for surfaceCreated instead of opening the camera directly.
		hasSurface = false;
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Any result other than RESULT_OK closes this screen.
    	if(resultCode != RESULT_OK) {
    		finish();
    	}
    	super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * An inner class, so it can pass this activity as its context.
     */
    private class MyOrientationListener extends OrientationEventListener {
        public MyOrientationListener() {
            super(CameraView.this);
        }
        /**
         * Maps the device angle into four 90-degree bands centred on 0, 90, 180 and 270, each
         * giving a rotation 90 degrees higher modulo 360. For example, 60 falls in 45 to 134 and
         * gives 180, and 300 gives 0. ORIENTATION_UNKNOWN (-1), reported when the device lies
         * flat, matches no band and leaves the previous value.
         */
        @Override
        public void onOrientationChanged(int orientation) {
            // upside - 0; right_side - 90; upside_down - 180; left_side - 270;
            if((orientation>=0 && orientation<45) || orientation>=315)
                CAPTURED_BITMAP_ORIENTATION = 90;
            else if(orientation>=45 && orientation<135)
                CAPTURED_BITMAP_ORIENTATION = 180;
            else if(orientation>=135 && orientation<225)
                CAPTURED_BITMAP_ORIENTATION = 270;
            else if(orientation>=225 && orientation<315)
                CAPTURED_BITMAP_ORIENTATION = 0;
            Log.i("CameraView", "onOrientationChanged: ori="+orientation+"; CAPTURED_BITMAP_ORIENTATION="+CAPTURED_BITMAP_ORIENTATION);
        }
    }
}
