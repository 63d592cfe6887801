/*
 * Lets the user pick an image from any app that answers a GET_CONTENT chooser, then forwards it to
 * UploadImageActivity. onCreate reads the user and business extras into fields and at once
 * launches the chooser with request code 1. onActivityResult turns the chosen URI into a file path
 * and calls UploadImage, which copies the path and the saved extras into a new intent and finishes
 * this activity. A cancelled pick finishes the activity without uploading.
 */
package com.valvorix.zupi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;

public class AlbumView extends Activity implements OnClickListener{
	private String path_imgUpload;
	private int userID;
	private boolean isBusinessPhoto = false;
    private int busId;
    private String busName;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//portrait

		Intent params = getIntent();
		// Missing extras default to 0 and false; busName is null when absent.
		userID = params.getIntExtra("userId", 0);
		isBusinessPhoto = params.getBooleanExtra("isBusinessPhoto", false);
        busId = params.getIntExtra("busId",0);
        busName = params.getStringExtra("busName");

		Intent photoPickerIntent = new Intent();
		photoPickerIntent.setType("image/*");
		photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);

		// Request code 1 is the only one onActivityResult acts on.
		startActivityForResult(Intent.createChooser(photoPickerIntent,"select picture"), 1);
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Any result other than RESULT_OK, such as a cancel, just closes this activity.
    	if(resultCode == RESULT_OK) {
        	Log.i("Zupi", "AlbumView onActivityResult not OK");
        	if (requestCode == 1){
        		Uri selectedImage = data.getData();
        		String[] filePathColumn = { MediaStore.Images.Media.DATA };
        		 
        		// Asks the provider for the MediaStore DATA file path. If it returns no cursor, no
        		// row or no such column, the raw URI path is used instead.
        		Cursor cursor = getContentResolver().query(selectedImage,filePathColumn, null, null, null);
        		if(cursor != null) {
	        		int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
	        		if(cursor.moveToFirst() && columnIndex >= 0)
	        			path_imgUpload = cursor.getString(columnIndex);
	        		cursor.close();
        		}
        		// If the column lookup gave nothing, the URI's own path is used; an exception
        		// there leaves the field null, and null is then sent on as pathImage.
        		if(path_imgUpload == null) {
        			try {
        				path_imgUpload = selectedImage.getPath();
        			} catch(Exception e) {
        			}
				}
        		UploadImage();
        	}
    	} else {
			Log.i("Zupi", "AlbumView onActivityResult not OK");
			finish();
    	}
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
	@Override
	public void onClick(View v) {
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back finishes the activity; every other key goes to the default handling.
		boolean handled = false;
	    switch (keyCode){
	        case KeyEvent.KEYCODE_BACK:
	        			finish();
	            		handled = true;
	                    break;
	    }
	    if (!handled)
	        handled = super.onKeyDown(keyCode, event);
	    return handled;
	}
    public void UploadImage(){
    	Intent it = new Intent(this,UploadImageActivity.class);
    	it.putExtra("pathImage", path_imgUpload);
		it.putExtra("userId", userID);
		// uploadFrom marks the image as coming from the album, where CameraPreview sends the
		// capture constant instead.
		it.putExtra("uploadFrom", Constant.UPLOAD_FROM_PHOTO_ALBUM);
		it.putExtra("isBusinessPhoto", isBusinessPhoto);
        it.putExtra("busId", busId);
        it.putExtra("busName", busName);
    	startActivity(it);
    	// Finishing here keeps this chooser host off the back stack behind the upload screen.
    	finish();
    }
}
