/*
 * Activity subclass whose onCreate and setContentView(View) only forward to the Activity versions
 * and add no behavior of their own.
 */
package com.quabetix;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

class BaseActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
	}
}
