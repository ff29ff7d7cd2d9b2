// Stand-in for the Facebook Android SDK 3.x WebDialog: the feed dialog that posts a story for the
// session's user. show() completes through the listener on the main thread: with the new post's id
// (derived from the token and the story) when the session is open, else with an error.
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.Session;

import java.util.TreeSet;

public class WebDialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class FeedDialogBuilder {
		private final Session session;
		private final Bundle parameters;
		private OnCompleteListener listener;

		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
			this.session = session;
			this.parameters = parameters;
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(session, parameters, listener);
		}
	}

	private final Session session;
	private final Bundle parameters;
	private final OnCompleteListener listener;

	private WebDialog(Session session, Bundle parameters, OnCompleteListener listener) {
		this.session = session;
		this.parameters = parameters;
		this.listener = listener;
	}

	/**
	 * No dialog is shown and nothing is posted here, unlike the Facebook SDK, where the user posts
	 * or cancels in a web view. The post_id is only a hash of the token and parameters.
	 */
	public void show() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (session == null || !session.isOpened()) {
					listener.onComplete(null, new FacebookException("An open Facebook session is required to post"));
					return;
				}
				StringBuilder story = new StringBuilder(session.getAccessToken());
				for (String key : new TreeSet<String>(parameters.keySet())) {
					story.append('&').append(key).append('=').append(parameters.get(key));
				}
				Bundle values = new Bundle();
				values.putString("post_id", Integer.toHexString(story.toString().hashCode()));
				listener.onComplete(values, null);
			}
		});
	}
}
