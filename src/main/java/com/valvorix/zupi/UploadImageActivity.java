/*
 * Lets the user caption a captured or album photo, uploads it as a user or business photo, then
 * reopens MainActivity with the link the server returns. onCreate reads the image source and the
 * ids from the launching intent. onStart posts the caption prompt, and its confirm button stores
 * the caption and avatar choice, then calls uploadPhoto. uploadPhoto works on a background thread
 * and sends 0 (success) or 1 (failure) to the main-thread handler. The handler closes the progress
 * dialog and shows the result alert, whose OK button redirects and finishes the activity.
 */
package com.valvorix.zupi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class UploadImageActivity extends Activity {

	/**
	 * File path from the "pathImage" extra; only the album branch reads it, because captured
	 * photos come from CameraView.CAPTURED_BITMAP.
	 */
	private String pathImage;
	/**
	 * Compared only against Constant.UPLOAD_FROM_CAPTURE; every other value, including this -1,
	 * decodes the file at pathImage instead.
	 */
	private int typeImgUploadFrom = -1;
	public Bitmap bmImgUpload;
	/**
	 * Chooses between uploadUserPhoto and uploadBusinessPhoto, hides the avatar checkbox and
	 * changes the success text.
	 */
	public boolean isBusinessPhoto = false;
	public int userId;
	private String busName;
	private int busId;
	/**
	 * Holds whichever dialog is current: first the caption prompt, later the result alert.
	 * onStart's null check relies on it so the prompt is built only once, and onDestroy dismisses
	 * it.
	 */
	private AlertDialog alert;
	/**
	 * Filled by the prompt's confirm button and sent as "img_des".
	 */
	public String photoComment = "";
	/**
	 * messageResponse and linkAfterUpload are written on the upload thread from the server's JSON
	 * "msg" and "link", and read on the main thread only after the handler message arrives.
	 */
	public String messageResponse = "";
	public String previousUrl = "";
	public String linkAfterUpload = "";
	boolean redirect = false;
	TextView input;
	CheckBox chkAvatar;
	/**
	 * Set from the checkbox only for user photos; uploadUserPhoto unboxes it, so the prompt must
	 * have run first.
	 */
	public Boolean isAvatar;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fullscreen and portrait are fixed before the prompt and any dialogs appear.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// lay thong tin upload
		Bundle receiveBundle = this.getIntent().getExtras();
		// getExtras() must be non-null; the other values come from the intent getters, which
		// default to 0, false or null when an extra is missing.
		pathImage = receiveBundle.getString("pathImage");
		typeImgUploadFrom = receiveBundle.getInt("uploadFrom");
		Intent params = getIntent();
		isBusinessPhoto = params.getBooleanExtra("isBusinessPhoto", false);
		userId = params.getIntExtra("userId", 0);
		busName = params.getStringExtra("busName");
		busId = params.getIntExtra("busId", 0);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The comment prompt opens once; it stays up while the user is away.
		if (alert == null) handler.post(new Runnable() {

			public void run() {
				inputCommentPhoto();
			}
		});
	}

	/**
	 * The progress dialog is shown on the calling (main) thread; bitmap work and the HTTP request
	 * run on a new thread, so the UI is not blocked.
	 */
	public void uploadPhoto() {
		showUploadProgressDialog();
		new Thread(new Runnable() {

			public void run() {
				try {
					boolean uploaded;
					if (!isBusinessPhoto)
						uploaded = uploadUserPhoto(pathImage);
					else
						uploaded = uploadBusinessPhoto(pathImage);
					if (uploaded) {
						Log.i("Zupi", "upload ok");
						// The handler treats 0 as success and any other value except 3 as failure.
						handler.sendEmptyMessage(0);
					} else {
						Log.i("Zupi", "upload fail");
						handler.sendEmptyMessage(1);
					}
				} catch (Exception x) {
					// Any exception, for example a null album bitmap, becomes a failure message so
					// the progress dialog still closes.
					handler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	/**
	 * Encodes the photo as a quality-100 JPEG in Base64 and posts it with type, usr_id, extension,
	 * avatar, img_des and data form fields. It returns true only on HTTP 200 with a JSON body that
	 * has both "msg" and "link"; JSONObject.get throws on a missing key and the catch turns that
	 * into false.
	 */
	public boolean uploadUserPhoto(String pathImage) {
		Log.i("Zupi", "UploadImage path img " + pathImage);
		Bitmap bitmapUpload;
		// Rotates the captured bitmap about its centre by CameraView.CAPTURED_BITMAP_ORIENTATION
		// degrees. createBitmap sizes the copy to the rotated bounds, so a 1600x1200 frame at 90
		// becomes 1200x1600; filtering is on.
		if (typeImgUploadFrom == Constant.UPLOAD_FROM_CAPTURE) {
			bitmapUpload = CameraView.CAPTURED_BITMAP;
			int bitmapW = bitmapUpload.getWidth();
			int bitmapH = bitmapUpload.getHeight();
			Matrix mtx = new Matrix();
			int degree = CameraView.CAPTURED_BITMAP_ORIENTATION;
			mtx.setRotate(degree, bitmapW / 2, bitmapH / 2);
			bitmapUpload = Bitmap.createBitmap(bitmapUpload, 0, 0, bitmapW,
					bitmapH, mtx, true);
		} else {
			// Returns null when decoding fails; compress then throws, and uploadPhoto reports a
			// failure.
			bitmapUpload = getBitmapPhotoAlbum(pathImage);
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmapUpload.compress(Bitmap.CompressFormat.JPEG, 100, baos);

		Log.i("Zupi", "Byte array " + baos.size());
		// Base64.DEFAULT breaks lines every 76 characters; the form encoding below escapes those
		// breaks along with '+', '/' and '='.
		String encodedImage = android.util.Base64.encodeToString(
				baos.toByteArray(), android.util.Base64.DEFAULT);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type", "add_usr_photo"));
		params.add(new BasicNameValuePair("usr_id", "" + userId));
		params.add(new BasicNameValuePair("extension", "jpg"));
		if (isAvatar)
			params.add(new BasicNameValuePair("avatar", "1"));
		else
			params.add(new BasicNameValuePair("avatar", "0"));
		params.add(new BasicNameValuePair("img_des", photoComment));
		params.add(new BasicNameValuePair("data", encodedImage));
		// Only written to the log; the request body is built separately by UrlEncodedFormEntity.
		String queryurl = URLEncodedUtils.format(params, "utf-8");
		Log.i("Zupi", "UploadImage query  " + queryurl);

		Log.i("Dev", "string up user = " + params.toString());
		try {
            HttpClient httpclient = new DefaultHttpClient();
            // The base URL has no "uuid=", so addParamUrl appends the device, version, OS and
            // screen-size query parameters.
            HttpPost httppost = new HttpPost(Utils.addParamUrl(this, "http://app.example/api/action"));
            httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

            Log.i("Zupi", "http post url: " + httppost.getURI().toURL());
            HttpResponse response = httpclient.execute(httppost);
            Log.i("Zupi", "" + response.getStatusLine().getStatusCode());
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                StringBuilder builder = new StringBuilder();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(response.getEntity().getContent(),
                                "UTF-8"));
                String line;
                // readLine strips line breaks, so a multi-line JSON reply is joined into one
                // string before parsing.
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                Log.i("Zupi", "responsed string: " + builder.toString());
                JSONObject jsonObj = new JSONObject(builder.toString());
                messageResponse = jsonObj.get("msg").toString();
                linkAfterUpload = jsonObj.get("link").toString();
                Log.i("Zupi", "link: " + linkAfterUpload);
                // An empty link falls back to the fixed user "about" page so the redirect always
                // has a target.
                if(linkAfterUpload.equals("")) linkAfterUpload = "http://app.example/user/about";
                return true;
            }
            return false;
        } catch (Exception ex) {
            return false;
        }
	}

	/**
	 * Same flow as uploadUserPhoto, with these differences: JPEG quality is 90; the fields are
	 * bus_id, bus_name and usr_id with no avatar flag; and an empty "link" is kept as is.
	 */
	public boolean uploadBusinessPhoto(String pathImage) {
		Log.i("Zupi", "uploadBusinessPhoto path img " + pathImage);
		Bitmap bitmapUpload;
		if (typeImgUploadFrom == Constant.UPLOAD_FROM_CAPTURE) {
			bitmapUpload = CameraView.CAPTURED_BITMAP;
			int bitmapW = bitmapUpload.getWidth();
			int bitmapH = bitmapUpload.getHeight();
			Matrix mtx = new Matrix();
			int degree = CameraView.CAPTURED_BITMAP_ORIENTATION;
			mtx.setRotate(degree, bitmapW / 2, bitmapH / 2);
			bitmapUpload = Bitmap.createBitmap(CameraView.CAPTURED_BITMAP, 0, 0,
					bitmapW, bitmapH, mtx, true);
		} else {
			bitmapUpload = getBitmapPhotoAlbum(pathImage);
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmapUpload.compress(Bitmap.CompressFormat.JPEG, 90, baos);

		String encodedImage = android.util.Base64.encodeToString(
				baos.toByteArray(), android.util.Base64.DEFAULT);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type", "add_business_photo"));
		params.add(new BasicNameValuePair("bus_id", Integer.toString(busId)));
		params.add(new BasicNameValuePair("bus_name", busName));
		params.add(new BasicNameValuePair("usr_id", Integer.toString(userId)));
		params.add(new BasicNameValuePair("extension", "jpg"));
		params.add(new BasicNameValuePair("img_des", photoComment));
		params.add(new BasicNameValuePair("data", encodedImage));

		String queryurl = URLEncodedUtils.format(params, "utf-8");
		Log.i("Zupi", "UploadImage query  " + queryurl);

		Log.i("Dev", "string up user = " + params.toString());
		try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(Utils.addParamUrl(this, "http://app.example/api/action"));
            httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

            Log.i("Zupi", "http post url: " + httppost.getURI().toURL());
            HttpResponse response = httpclient.execute(httppost);
            Log.i("Zupi", "" + response.getStatusLine().getStatusCode());
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                StringBuilder builder = new StringBuilder();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(response.getEntity().getContent(),
                                "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                Log.i("Zupi", "responsed string: " + builder.toString());
                JSONObject jsonObj = new JSONObject(builder.toString());
                messageResponse = jsonObj.get("msg").toString();
                linkAfterUpload = jsonObj.get("link").toString();
                Log.i("Zupi", "link sau upload: " + linkAfterUpload);
                return true;
            }
            return false;
        } catch (Exception ex) {
            return false;
        }
	}

	// redirect to url after upload
	private void loadURLandFinish(String url) {
		finish();
		// The "url" extra carries linkAfterUpload. FLAG_ACTIVITY_SINGLE_TOP makes Android reuse a
		// MainActivity already on top and deliver the intent to its onNewIntent.
		Intent it = new Intent(this, MainActivity.class);
		it.putExtra("url", linkAfterUpload);
		it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(it);
	}

	/**
	 * Posts a JSON body with 10-second connect and read timeouts and returns the joined response
	 * lines on HTTP 200. It returns null for any other status or any exception. Unlike
	 * Utils.doHttpPostJson, the URL is fixed and carries no device parameters.
	 */
	private String doHttpPostJson(JSONObject json) {
		StringBuilder builder = new StringBuilder();
		HttpClient httpclient = new DefaultHttpClient();
		HttpParams myParams = httpclient.getParams();
		HttpConnectionParams.setConnectionTimeout(myParams, 10000);
		HttpConnectionParams.setSoTimeout(myParams, 10000);
		HttpProtocolParams.setContentCharset(myParams, HTTP.UTF_8);
		HttpProtocolParams.setHttpElementCharset(myParams, HTTP.UTF_8);

		try {
			StringEntity se = new StringEntity(json.toString(), HTTP.UTF_8);
			se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json"));
			HttpPost httppost = new HttpPost("http://app.example/api/action");
			httppost.setHeader("Content-type", "application/json");
			se.setContentEncoding(HTTP.UTF_8);
			httppost.setEntity(se);
			// Execute HTTP Post Request
			Log.i("Zupi", "httppost: " + httppost.getURI().toString());
			HttpResponse response = httpclient.execute(httppost);
			Log.i("Zupi",
					"resonped error code: "
							+ response.getStatusLine().getStatusCode());
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(response.getEntity().getContent(),
								"UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
				Log.i("Zupi", "responsed string: " + builder.toString());
				return builder.toString();
			}
		} catch (UnsupportedEncodingException e) {
			Log.i("Zupi", "UnsupportedEncodingException: " + e.getMessage());
		} catch (ClientProtocolException e) {
			Log.i("Zupi", "ClientProtocolException: " + e.getMessage());
		} catch (Exception x) {
			Log.i("Zupi", "Exception: " + x.getMessage());
		}
		return null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back ends the activity at once, without uploading or redirecting.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * dialogs. It closes the progress dialog first, then shows success for 0; 3 only closes, and
	 * anything else shows failure.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			closeUploadProgressDialog();
			if (msg.what == 0) {
				showResultAlert(true);
			} else if (msg.what != 3) {
				showResultAlert(false);
			}
		}
	};

	ProgressDialog progressDialog;

	public void showUploadProgressDialog() {
		Log.i("Zupi", "start show upload progress...");
		progressDialog = ProgressDialog.show(UploadImageActivity.this, "",
				"Đang thêm ảnh...");
	}

	/**
	 * The catch also covers progressDialog being null or its window already gone.
	 */
	public void closeUploadProgressDialog() {
		Log.i("Zupi", "close upload progress...");
		try {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			Log.i("Zupi", "closeUploadProgressDialog exeption: " + e.getMessage());
		}
	}

	/**
	 * Replaces the alert field with the result dialog. On success the second setMessage wins, so
	 * the server's "msg" text is what appears. OK redirects via loadURLandFinish; cancelling only
	 * finishes, with no redirect.
	 */
	public void showResultAlert(boolean isSuccess) {

		alert = new AlertDialog.Builder(this).create();
		if (isSuccess) {
			if (!isBusinessPhoto)
				alert.setMessage("Thêm ảnh thành công.");
			else
				alert.setMessage("Thêm ảnh thành công. Bấm OK để thêm thông tin cho ảnh ");
			alert.setMessage(messageResponse);
		} else {
			alert.setMessage("Thêm ảnh thất bại.");
		}
		alert.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				loadURLandFinish(linkAfterUpload);
			}
		});

		alert.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		alert.show();
	}

	@Override
	protected void onDestroy() {
		// Dismissing a still-showing alert here keeps its window from outliving the activity; any
		// error is ignored.
		super.onDestroy();
		try {
			if (alert != null && alert.isShowing()) {
				alert.dismiss();
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Decodes at inSampleSize 4, a quarter of each side (4000x3000 becomes 1000x750), and rotates
	 * by the EXIF orientation. A missing tag reads as 0 and keeps the bitmap. Other nonzero
	 * values, such as normal or flipped, leave deg at 0 and yield an unrotated copy. Returns null
	 * if the file can't be decoded or read.
	 */
	private Bitmap getBitmapPhotoAlbum(String path){
		Bitmap ret = null;
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inSampleSize = 4;
			Bitmap bmp = BitmapFactory.decodeFile(path, opt);
			
			int orientation;
			ExifInterface exif = new ExifInterface(path);
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
		    
			if(orientation != 0){
				 int deg = 0;
				 if(orientation == ExifInterface.ORIENTATION_ROTATE_90){
					 deg = 90;
				 } else if(orientation == ExifInterface.ORIENTATION_ROTATE_180){
					 deg = 180;
				 } else if(orientation == ExifInterface.ORIENTATION_ROTATE_270){
					 deg = 270;
				 }
				
				 int w = bmp.getWidth();
				 int h = bmp.getHeight();
				 Matrix m = new Matrix();
				 m.setRotate(deg,w/2,h/2);
				 // Filtering is off here, unlike the capture path.
				 ret = Bitmap.createBitmap(bmp,0,0,w,h,m,false);
			} else {
				ret = bmp;
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Builds the caption prompt; for business photos the avatar checkbox row is hidden, leaving
	 * isAvatar unset. Confirm reads the caption and checkbox, then starts the upload; cancel
	 * finishes the activity.
	 */
	public void inputCommentPhoto(){		
		View inputView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_input_photo_comment, null);
		if(isBusinessPhoto) {
			RelativeLayout layoutCB = (RelativeLayout) inputView.findViewById(R.id.layoutCheckbox);
			layoutCB.setVisibility(View.GONE);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("ZUPI");
		builder.setView(inputView);
		
		builder.setPositiveButton("Tiếp tục", new DialogInterface.OnClickListener()
        {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Looking the views up through alert works because alert is assigned this dialog
				// below, before any click can happen.
				input = (TextView) alert.findViewById(R.id.input_photo_comment);
				photoComment = input.getText().toString();

				chkAvatar = (CheckBox) alert.findViewById(R.id.chkAvatar);
				if(!isBusinessPhoto)
					isAvatar = chkAvatar.isChecked();

				uploadPhoto();
			}
        });
		
		builder.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		
		alert=builder.create();
		alert.show();
	}  
}
