package com.zennofen.maoxian4wudi;

import android.content.Context;

/**
 * On-screen B button: key code 2.
 */
public class Bbutton extends KeyButton {
	public Bbutton(Context context) {
		super(context, R.drawable.button_b, 2, 100, 100, 60, 60);
	}
}
