/*
 * Invisible step between a notification tap and its target. It reads the CloudMessage extra and
 * routes internal links to MainActivity through the forceUrl extra, after Utils.addParamUrl adds
 * parameters. External links open with ACTION_VIEW. It then finishes, whether or not anything was
 * opened.
 */
package com.valvorix.zupi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class MessageHandlerActivity extends Activity {
	public static final String EXTRA_MESSAGE_DATA = "message";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CloudMessage mess = (CloudMessage) getIntent().getSerializableExtra(
				EXTRA_MESSAGE_DATA);
		// A message with no url, or with another type, only closes the activity.
		if (mess.url != null) {
			if (mess.type == CloudMessage.TYPE.INTERNAL_LINK) {
				Intent it = new Intent(this, MainActivity.class);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				it.putExtra("forceUrl",
						Utils.addParamUrl(this, mess.getFullUrl()));
				startActivity(it);
			} else if (mess.type == CloudMessage.TYPE.EXTERNAL_LINK) {
				Intent it = new Intent(Intent.ACTION_VIEW);
				it.setData(Uri.parse(mess.getFullUrl()));
				startActivity(it);
			}
		}
		finish();
	}

}
