/*
 * Shows the last camera capture and lets the user accept or retake it. onCreate reads the user and
 * business extras and wires both buttons to onClick, and onStart shows the bitmap held in the
 * static CameraView.CAPTURED_BITMAP, if any. Accept opens UploadImageActivity with the same extras
 * and the capture source. Retake reopens CameraView with them. Either way this activity finishes.
 */
package com.valvorix.zupi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

public class CameraPreview extends Activity implements OnClickListener{
	
	private ImageView mImagePreview;
	private Button btnOk,btnReCap;
	private boolean isBusinessPhoto = false;
	private int userId;
    private int busId;
    private String busName;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.capture_preview);
        // Landscape, the same orientation CameraView requests.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        
        Intent intent = getIntent();
        isBusinessPhoto = intent.getBooleanExtra("isBusinessPhoto", false);
        busId = intent.getIntExtra("busId", 0);
        busName = intent.getStringExtra("busName");
        userId = intent.getIntExtra("userId", 0);
        
        mImagePreview = (ImageView)findViewById(R.id.preview);
        
        btnOk = (Button)findViewById(R.id.btnOk);
        btnReCap = (Button)findViewById(R.id.btnReCap);
        
        btnOk.setOnClickListener(this);
        btnReCap.setOnClickListener(this);
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	// Reading it in onStart refreshes the image each time the screen becomes visible; when it
    	// is null the view keeps whatever the layout shows.
    	if(CameraView.CAPTURED_BITMAP!=null){
    		mImagePreview.setImageBitmap(CameraView.CAPTURED_BITMAP);
    	}
    	
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnOk:
			Intent intentView = new Intent(this, UploadImageActivity.class);
			intentView.putExtra("isBusinessPhoto", isBusinessPhoto);
			intentView.putExtra("userId", userId);
            intentView.putExtra("busId",busId);
            intentView.putExtra("busName",busName);
            // No pathImage is sent, unlike the album route.
            intentView.putExtra("uploadFrom",Constant.UPLOAD_FROM_CAPTURE);
			startActivity(intentView);
			finish();
			break;
		case R.id.btnReCap:
			Intent capture_intent = new Intent(this,CameraView.class);
			capture_intent.putExtra("isBusinessPhoto", isBusinessPhoto);
			capture_intent.putExtra("userId", userId);
            capture_intent.putExtra("busId",busId);
            capture_intent.putExtra("busName",busName);
			startActivity(capture_intent);
			// Finishing on retake keeps the back stack from growing by one preview per retake.
			finish();
			break;
		}
		
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		btnOk.setOnClickListener(null);
		btnReCap.setOnClickListener(null);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back finishes; every other key returns false without reaching the superclass handler.
		boolean handled = false;
	    switch (keyCode){
	        case KeyEvent.KEYCODE_BACK:
	        			finish();
	            		handled = true;
	                    break;
	    }
	    return handled;
	}

}
