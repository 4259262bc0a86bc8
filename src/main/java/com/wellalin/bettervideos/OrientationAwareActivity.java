package com.wellalin.bettervideos;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import com.wellalin.bettervideos.utils.Utils;

/**
 * Keeps devices without an x-large screen in portrait orientation and reloads the layout
 * on x-large screens when the configuration changes.
 */
public abstract class OrientationAwareActivity extends Activity {
	
	/**
	 * This method should update the UI elements after a configuration change.
	 */
	protected abstract void updateUserInterface();
	
	/**
	 * This method should return the layout resource for the layout that should be used on x-large screens.
	 * This method will be called only if the device is an x-large device.
	 * @return The layout resource for the tablet layout.
	 */
	protected abstract int getLayoutResource();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On x-large screens this sets the content view here, after super.onCreate, so subclasses
		// find their views already inflated.
		handleScreenChange();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		handleScreenChange();
		// Runs after handleScreenChange so it fills in the views that may just have been inflated
		// again.
		updateUserInterface();
	}
	
	/**
	 * Small screens are only forced to portrait and keep their views. X-large screens inflate the
	 * layout again, so every view reference is looked up anew.
	 */
	private void handleScreenChange() {
		// handle screen orientation
		if (Utils.isXLargeScreen(this) == false) {
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		} else {
			setContentView(getLayoutResource());
			initUIElements();
		}
	}
	
	/**
	 * Subclasses used on x-large screens must override this, because the default throws.
	 */
	protected void initUIElements() {
		throw new UnsupportedOperationException();
	}
}
