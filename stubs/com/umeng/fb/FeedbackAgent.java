/*
 * Stand-in for Umeng's feedback SDK (com.umeng.fb), which no registry serves and whose service is
 * Umeng's server. It syncs nothing and opens a bare local feedback screen.
 */
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;

public class FeedbackAgent {
	private Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	/**
	 * There is no server to fetch replies from, so nothing is synced.
	 */
	public void sync() {
	}

	public void startFeedbackActivity() {
		Intent intent = new Intent(context, ConversationActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
