/*
 * Stand-in for the Facebook SDK 3 WebDialog (a sign-in service, not rebuilt here): the feed
 * dialog is a plain Dialog that lists its params; its share button completes with no error and
 * a cancel completes with a FacebookException.
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog extends Dialog {
	private final Bundle params;
	private OnCompleteListener listener;

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class FeedDialogBuilder {
		private final Context context;
		private final Bundle params;

		/**
		 * The session is ignored; the SDK takes its token and app id.
		 */
		public FeedDialogBuilder(Context context, Session session, Bundle params) {
			this.context = context;
			this.params = params;
		}

		public WebDialog build() {
			return new WebDialog(context, params);
		}
	}

	WebDialog(Context context, Bundle params) {
		super(context);
		this.params = params;
		// A native list of params stands in for the SDK's WebView.
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (String key : params.keySet()) {
			TextView text = new TextView(context);
			text.setText(key + ": " + params.getString(key));
			layout.addView(text);
		}
		Button share = new Button(context);
		share.setText("Chia sẻ");
		share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				complete(WebDialog.this.params, null);
			}
		});
		layout.addView(share);
		setContentView(layout);
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				// A plain FacebookException; the SDK sends FacebookOperationCanceledException
				// here.
				complete(null, new FacebookException("User canceled"));
			}
		});
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		this.listener = listener;
	}

	private void complete(Bundle values, FacebookException error) {
		if (listener != null) {
			listener.onComplete(values, error);
		}
	}
}
