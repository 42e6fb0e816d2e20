/*
 * Stand-in for the feedback SDK's conversation screen: a bare page with a text field, since
 * there is no feedback server to send to.
 */
package com.umeng.fb;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

public class ConversationActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EditText text = new EditText(this);
		text.setHint("意见反馈");
		setContentView(text);
	}
}
