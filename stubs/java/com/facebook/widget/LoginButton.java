// Stand-in for the Facebook SDK 3.x LoginButton (not available here): a plain button, no sign-in behind it.
package com.facebook.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import java.util.List;

/**
 * Clicking does nothing here, whereas the SDK's button opens a Facebook session.
 */
public class LoginButton extends Button {

	public LoginButton(Context context) {
		this(context, null);
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (TextUtils.isEmpty(getText())) {
			setText("Log in");
		}
	}

	// Without a sign-in service there is nobody to ask for these permissions.
	public void setReadPermissions(List<String> permissions) {
	}
}
