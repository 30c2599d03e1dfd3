/*
 * Application subclass whose onCreate only calls the superclass, adding no setup.
 */
package com.miritor.scratchdraw;

import android.app.Application;

public class ArtDrawApp extends Application {
	
	@Override
	public void onCreate() {

		super.onCreate();

	}
}
