package com.zennofen.maoxian4wudi;

import android.content.Context;

/**
 * On-screen Start button: key code 8.
 */
public class StartButton extends KeyButton {
	public StartButton(Context context) {
		super(context, R.drawable.button_start, 8, 117, 80, 80, 50);
	}
}
