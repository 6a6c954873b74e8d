package com.zennofen.maoxian4wudi;

import android.content.Context;

/**
 * On-screen A button: key code 1.
 */
public class Abutton extends KeyButton {
	public Abutton(Context context) {
		super(context, R.drawable.button_a, 1, 100, 100, 60, 60);
	}
}
