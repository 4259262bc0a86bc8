/*
 * Shows an about screen whose back label and texts all come from DataModel.getString lookups,
 * sliding in from the right on creation and out to the right on finish. onCreate and onResume both
 * register the activity as DataModel.currentActivity, and onResume closes the screen whenever
 * DataModel reports it is not initialized. updateUserInterface looks the views up again before
 * filling them, so it works even when called before any other setup.
 */
package com.wellalin.bettervideos;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.wellalin.bettervideos.model.DataModel;
import com.wellalin.bettervideos.utils.Utils;

public class AboutApplicationActivity extends OrientationAwareActivity {
	
	
	private Button backButton;
	private TextView mainHeaderText;
	private TextView secondHeaderText;
	private TextView contentText;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		DataModel.currentActivity = this;
		overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
		setContentView(R.layout.activity_about_application);
		updateUserInterface();
		
	}
	
	
	@Override
	protected void onResume() {
		
		super.onResume();
		DataModel.currentActivity = this;
		
		// Checked on every return to the foreground, not only on creation, so the screen closes
		// rather than staying up with an uninitialized model.
		if(!DataModel.isInitialized()) {
			finish();
		}
	}
	
	
	@Override
	protected void initUIElements() {
		
		backButton = (Button) findViewById(R.id.about_back_button);
		mainHeaderText = (TextView) findViewById(R.id.about_title_text);
		secondHeaderText = (TextView) findViewById(R.id.about_second_title_text);
		contentText = (TextView) findViewById(R.id.about_text_content);
	}
	

	@Override
	protected void updateUserInterface() {
		
		// Done first so each view field is set before its text is assigned.
		initUIElements();
		
		backButton.setText(DataModel.getString("button_label_back"));
		Utils.setCondensedIfPossible(backButton, Typeface.BOLD);
		mainHeaderText.setText(DataModel.getString("text_label_about_title_text"));
		secondHeaderText.setText(DataModel.getString("text_label_about_second_title_text"));
		contentText.setText(DataModel.getString("text_label_about_content"));
	}
	
	
	/**
	 * Public void with one View parameter, the form Android needs for a handler named in a
	 * layout's onClick attribute.
	 */
	public void backButtonPressed(View v) {
		
		finish();
	}
	
	
	@Override
	public void finish() {
		
		super.finish();
		
		// Placed after super.finish so the exit plays the reverse of the slide used in onCreate.
		overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
	}


	@Override
	protected int getLayoutResource() {
		return R.layout.activity_about_application;
	}
}
