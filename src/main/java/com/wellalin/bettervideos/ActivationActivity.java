/*
 * Lets the user enter an activation code, keeps the OK button enabled only while
 * DataModel.isActivationCodeValid accepts the text, and submits it through DataModel.activate. The
 * field holds at most 8 characters; when cleared it is refilled with the activation_input_prefix
 * string resource, and a delete key press is consumed while one character remains. Pressing OK or
 * the keyboard's done action disables input, shows a progress HUD, and on the callback shows a
 * dialog chosen by DataModel.isActivated. On success the screen closes once the dialog button is
 * pressed, and on failure input is enabled again.
 */
package com.wellalin.bettervideos;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.wellalin.bettervideos.model.DataModel;
import com.wellalin.bettervideos.utils.DialogDisplayer;
import com.wellalin.bettervideos.utils.ProgressHud;
import com.wellalin.bettervideos.utils.Utils;

public class ActivationActivity extends OrientationAwareActivity {
	
	
	private Button backButton;
	private TextView titleText;
	private TextView activationHintText;
	private EditText activationEditText;
	private Button okButton;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    
		super.onCreate(savedInstanceState);
		
		DataModel.currentActivity = this;
		setContentView(R.layout.activity_activation);
		overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
		
		updateUserInterface();
		// Must run after updateUserInterface, since it uses activationEditText and okButton found
		// by initUIElements.
		initActivationEditText();
	}
	
	
	@Override
	protected void onResume() {
		
		super.onResume();
		DataModel.currentActivity = this;
		
		
		if(!DataModel.isInitialized()) {
			finish();
		}
	}


	@Override
	protected void initUIElements() {
		
		backButton = (Button) findViewById(R.id.activation_back_button);
		Utils.setCondensedIfPossible(backButton, Typeface.BOLD);
		
		titleText = (TextView) findViewById(R.id.activation_title_text);
		activationHintText = (TextView) findViewById(R.id.activation_hint_text);
		
		activationEditText = (EditText) findViewById(R.id.activation_input_edit_text);
		activationEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {			
				
				// Also accepts 0, which is EditorInfo.IME_ACTION_UNSPECIFIED, so editor actions
				// without a specific action id submit as well.
				if ((actionId == EditorInfo.IME_ACTION_DONE)||(actionId == 0)) {
					try {

						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						// Any exception in this block, for example when no view has focus, is
						// swallowed and the submit is skipped.
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

						// Submits only a code the model accepts, the same test that enables the OK
						// button.
						if(DataModel.isActivationCodeValid(activationEditText.getText().toString())) {
							okButtonPressed(null);
						}
					}
					catch(Exception e) {
					}
				}
				// Returning false leaves the editor's default action handling in place.
				return false;
			}
		});
		
		okButton = (Button) findViewById(R.id.activation_ok_button);
		Utils.setCondensedIfPossible(okButton, Typeface.BOLD);
		
		// Sets the starting state from whatever text the field already holds.
		okButton.setEnabled(DataModel.isActivationCodeValid(activationEditText.getText().toString()));
	}
	
	
	@Override
	protected void updateUserInterface() {
		
		initUIElements();
		
		backButton.setText(DataModel.getString("button_label_back"));
		titleText.setText(DataModel.getString("text_label_activation_title_text"));
		activationHintText.setText(DataModel.getString("text_label_activation_hint_text"));
		okButton.setText(DataModel.getString("button_label_activation_ok_button"));
	}
	
	
	private void initActivationEditText() {
		
		// Puts the cursor after any existing text so typing appends to it.
		activationEditText.setSelection(activationEditText.getText().length());
		
		//limit input to 8 characters
		activationEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(8)});
		
		activationEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
            
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				// The setText below runs this watcher again with the new text before the enable
				// check underneath runs.
				if(s.length() == 0) {
				    activationEditText.setText(getResources().getString(R.string.activation_input_prefix));
				    activationEditText.setSelection(activationEditText.getText().length());
				}
				
				
				// Runs after every edit, including the refill, so OK always reflects the current
				// text.
				okButton.setEnabled(DataModel.isActivationCodeValid(activationEditText.getText().toString()));
			}
		});
		
		activationEditText.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				if (keyCode == KeyEvent.KEYCODE_DEL) {
					// Consuming the key here stops that press from removing the final character;
					// the watcher above covers edits that clear the field without this key.
					if(activationEditText.getText().length() == 1) {
						return true;
					}
				}
				
				return false;
			}
		});
	}
	
	
	public void backButtonPressed(View button) {
		
		finish();
	}
	
	
	@Override
	public void finish() {
		
		super.finish();
		
		overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
	}
	
	
	/**
	 * Also called with null from the editor action, so the button argument is not used.
	 */
	public void okButtonPressed(View button) {
		
		// Both controls are disabled before the request so the user cannot start a second
		// activation while one is pending.
		activationEditText.setEnabled(false);
		okButton.setEnabled(false);
		
		final String activationKey = activationEditText.getText().toString();
		
		Log.v("debug", "Doing activation");

		
		ProgressHud.show(this);
		
		// Captured because inside the anonymous listener "this" refers to the listener, not the
		// activity.
		final ActivationActivity activity = this;
		
		DataModel.activate(activationKey, new DataModel.InitializationListener() {
			
			@Override
			public void onInitializationComplete(boolean success, String message) {
				
				// The outcome is read from DataModel.isActivated, not from the callback's success
				// flag or message.
				if (DataModel.isActivated()) {
					
					DialogDisplayer dialog = DialogDisplayer.getInstance(activity);
					dialog.showDialog(
							DataModel.getString("text_label_activation_dialog_header"),
							DataModel.getString("text_label_activation_complete_content"),
							DataModel.getString("button_activation_complete"),
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Restored before closing so the controls are not left
									// disabled.
									activationEditText.setEnabled(true);
									okButton.setEnabled(true);
									
									finish();
								}
							});
				}
				else {
					
					DialogDisplayer dialog = DialogDisplayer.getInstance(activity);
					dialog.showDialog(
							DataModel.getString("text_label_activation_dialog_header"),
							DataModel.getString("text_label_activation_failed"),
							DataModel.getString("button_activation_complete"),
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									activationEditText.setEnabled(true);
									okButton.setEnabled(true);
								}
							});
				}
				
				// Hidden on both branches, after the dialog has been requested.
				ProgressHud.hide();
			}
		});
		

	}


	@Override
	protected int getLayoutResource() {
		// Same layout that onCreate passes to setContentView.
		return R.layout.activity_activation;
	}
}
