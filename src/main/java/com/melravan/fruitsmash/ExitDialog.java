package com.melravan.fruitsmash;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

// Asks whether to leave: OK finishes the activity that showed it, Cancel only closes it.
public class ExitDialog extends Dialog {
	// The themed dialog wraps its context, so the activity passed in is kept here.
	private final Context owner;

	public ExitDialog(Context context, int theme) {
		super(context, theme);
		owner = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exit);
		findViewById(R.id.exit_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is closed before the activity finishes, so no showing window is left
				// behind.
				dismiss();
				// Any other context gets no finish, and OK then acts like Cancel.
				if (owner instanceof Activity)
					((Activity) owner).finish();
			}
		});
		findViewById(R.id.exit_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
