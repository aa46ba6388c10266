package com.melravan.fruitsmash;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

// The help text; MainActivity wires its close button after show().
public class HelpDialog extends Dialog {
	public HelpDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The close button exists only once this has run, which show() triggers.
		setContentView(R.layout.help);
	}
}
