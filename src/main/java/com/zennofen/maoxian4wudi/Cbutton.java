package com.zennofen.maoxian4wudi;

import android.content.Context;

/**
 * On-screen C (A and B together) button: key code 3.
 */
public class Cbutton extends KeyButton {
	public Cbutton(Context context) {
		super(context, R.drawable.button_c, 3, 100, 100, 60, 60);
	}
}
