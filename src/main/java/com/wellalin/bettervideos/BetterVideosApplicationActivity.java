/*
 * Runs the main menu: onCreate registers this activity with DataModel, initializes the PDF
 * library, inflates the layout and looks up the views, then drives DataModel initialization. On a
 * first run a dialog comes first, and its OK starts initialization; a failed initialization shows
 * an error dialog whose OK retries and whose cancel closes the activity. Once DataModel is ready,
 * updateUserInterface subscribes to DataModel property changes, fills the views from the
 * activation, book and manual state and fades out the splash screen. propertyChange then refreshes
 * only the part tied to the changed property, and onPause unsubscribes. Button clicks open the
 * reader, activation, model-change or about screens, or start a book download.
 */
package com.wellalin.bettervideos;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellalin.bettervideos.model.DataModel;
import com.wellalin.bettervideos.model.FileCache;
import com.wellalin.bettervideos.utils.DialogDisplayer;
import com.wellalin.bettervideos.utils.Utils;
import com.radaee.pdf.Global;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class BetterVideosApplicationActivity extends OrientationAwareActivity implements View.OnClickListener, PropertyChangeListener {
	/**
	 * Intent extra key for the absolute path of the PDF that PDFReaderActivity opens;
	 * ChangeModelActivity uses the same string.
	 */
	public final static String PDF_FILE_PATH_MESSAGE = "com.wellalin.bettervideos.PDF_FILE_PATH";
	public final static String PDF_TITLE_MESSAGE = "com.wellalin.bettervideos.PDF_TITLE";
	
    private Button readBookButton;
    private Button readManualButton;
    private Button activateButton;
    private Button aboutButton;
    /**
     * Holds the most recently created instance; onCreate sets it, getInstance returns it, and
     * nothing here clears it.
     */
    private static BetterVideosApplicationActivity instance;
    private LinearLayout activationLayout;
    private TextView limitedVersion;
    private TextView readBookTextContent;
    private TextView activateTextContent;
    private TextView manualTextContent;
    /**
     * Captured in onCreate, so getAppResources returns null until the first instance has been
     * created.
     */
    private static Resources resources;
    private TextView selectedModelText;
    private LinearLayout manualLayout;
    private Button changeModelButton;
    private TextView selectedModelStaticText;
    private LinearLayout downloadingBookLayout;
    private LinearLayout downloadingManualLayout;
    private TextView downloadingBookIndicator;
    private TextView downloadingManualIndicator;
    private TextView pictureHeaderText;
    private TextView pictureContentText;
    private ViewGroup splashScreen;
    private ViewGroup mainLayout;
    private LinearLayout pictureTextLayout;

	/**
	 * Set when the first-run dialog is shown, so each instance shows it at most once; onResume
	 * also reads it so it does not start initialization while that dialog waits.
	 */
	private boolean firstRunBannerShown = false;

	/**
	 * The first hideSplash call fades the splash out; later calls hide it at once.
	 */
	private boolean splashHidden = false;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DataModel.currentActivity = this;
		Log.v("debug", "on create");
        instance = this;
        resources = getResources();
        // Initializes the PDF library's global state before any button can open the reader.
        Global.Init(this);
        setContentView(R.layout.activity_main_menu);
        
        // The views must be looked up before initialization starts, because its completion
        // callback calls updateUserInterface, which uses every view field.
        initUIElements();
        initializeDataModel();
    }

	/**
	 * Does nothing once DataModel is initialized. On the first call of a first run it only shows
	 * the dialog; the dialog's OK calls this method again, and since firstRunBannerShown is now
	 * true the else branch runs DataModel.initialize.
	 */
	private void initializeDataModel() {
		if (!DataModel.isInitialized()) {
			if (!firstRunBannerShown && DataModel.isFirstRun()) {
				firstRunBannerShown = true;
				// Captured because inside the anonymous listener, this refers to the listener and
				// not to the activity.
				final BetterVideosApplicationActivity activity = this;
				DialogDisplayer dialog = DialogDisplayer.getInstance(this);
				// The dialog text depends on connectivity at the moment it is shown; the
				// no-network version is chosen when Utils.isConnected is false.
				dialog.showDialog(DataModel.getString("text_label_firstrun_message_header"), 
								  Utils.isConnected() 
								  	? DataModel.getString("text_label_firstrun_message_content")
								  	: DataModel.getString("text_label_firstrun_message_content_no_network"), DataModel.getString("button_label_firstrun_ok"), new DialogInterface.OnClickListener() {
															
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Re-enters with firstRunBannerShown set, so this call goes
								// straight to DataModel.initialize.
								initializeDataModel();
							}
				}, new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling the first-run dialog closes the menu without initializing.
						activity.finish();
					}
				});
			} else {
				final BetterVideosApplicationActivity activity = this;
				DataModel.initialize(new DataModel.InitializationListener() {
					
					@Override
					public void onInitializationComplete(boolean success, String message) {
						// On failure the error dialog's OK calls initializeDataModel again, which
						// retries DataModel.initialize as many times as the user confirms.
						if (!success) {
							DialogDisplayer dialog = DialogDisplayer.getInstance(activity);
							dialog.showDialog(DataModel.getString("text_label_initialization_error_message_header"), 
											  DataModel.getString("text_label_initialization_error_message_content"), DataModel.getString("button_label_initialization_error_message_ok"), new DialogInterface.OnClickListener() {
																		
										@Override
										public void onClick(DialogInterface dialog, int which) {
											initializeDataModel();
										}
							}, new DialogInterface.OnCancelListener() {
								
								@Override
								public void onCancel(DialogInterface dialog) {
									finish();
								}
							});
						} else {
					    	onDataModelInitialized();
						}
					}
				});
			}
		}
	}
    
	@Override
	protected void onResume() {
		super.onResume();

        // Set again on each resume, because other activities set themselves as the current
        // activity when they come to the front.
        DataModel.currentActivity = this;
		if (DataModel.isInitialized()) {
			updateUserInterface();
		} else {
			// While the first-run dialog waits for the user, its OK starts the initialization.
			if (!DataModel.isInitializing() && !(firstRunBannerShown && DataModel.isFirstRun())) {
				// Skipped while an initialization is already running; that run's listener
				// refreshes the UI when it completes.
				initializeDataModel();
			}
		}
	}	

	@Override
	protected void onPause() {
		super.onPause();
		// While paused, no DataModel change reaches the views; the updateUserInterface call on
		// resume re-reads the whole state and subscribes again.
		DataModel.removePropertyChangeListener(this);
	}

	public static Resources getAppResources() {
        return resources;
    }
    
    public static BetterVideosApplicationActivity getInstance() {
    	return instance;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main_menu, menu);
        return true;
    }

    private void onDataModelInitialized() {
        updateUserInterface();
	}

    @Override
    protected void updateUserInterface() {
    	// Subscribing happens here, not in onResume, so the listener is only added on the paths
    	// that call updateUserInterface.
    	DataModel.addPropertyChangeListener(this);
    	placePictureTexts();
    	showPictureTexts();
    	setOnClickListeners();
    	// Labels and states come from DataModel, so they are filled only once it is initialized;
    	// layout, click listeners and the splash are handled regardless.
    	if (DataModel.isInitialized()) {
            if (aboutButton != null) {
                aboutButton.setText(DataModel.getString("button_label_about").toUpperCase(java.util.Locale.getDefault()));
            }
            updateActivationState();
            // Runs after updateActivationState. When the book is available, the red-bars
            // background set here replaces a disabled one set by updateReadManualState.
            updateReadBookState();
            updateDownloadBookState();
    	}
    	// Runs last so the splash covers the screen until the texts and states are set.
    	hideSplash();
	}

	private void updateActivationState() {
    	if (DataModel.isActivated()) {
            handleActivated();
    	} else {
            handleNotActivated();
    	}
	}

	@Override
	protected void initUIElements() {
    	mainLayout = (ViewGroup) findViewById(R.id.main_menu_main_layout);
    	splashScreen = (ViewGroup) findViewById(R.id.main_menu_splash_screen);
    	activationLayout = (LinearLayout) findViewById(R.id.main_menu_activate_layout);
    	manualLayout = (LinearLayout) findViewById(R.id.main_menu_manual_layout);
    	pictureTextLayout = (LinearLayout) findViewById(R.id.main_menu_picture_text_layout);
    	downloadingManualLayout = (LinearLayout) findViewById(R.id.main_menu_downloading_manual_layout);
    	downloadingBookLayout = (LinearLayout) findViewById(R.id.main_menu_downloading_book_layout);
    	readBookButton = (Button)findViewById(R.id.main_menu_read_book_button);
        Utils.setCondensedIfPossible(readBookButton, Typeface.BOLD);
    	activateButton = (Button)findViewById(R.id.main_menu_activate_button);
        Utils.setCondensedIfPossible(activateButton, Typeface.BOLD);
        readManualButton = (Button)findViewById(R.id.main_menu_read_manual_button);
        Utils.setCondensedIfPossible(readManualButton, Typeface.BOLD);
        changeModelButton = (Button) findViewById(R.id.main_menu_change_model_button);
        changeModelButton.setOnClickListener(this);
        
        aboutButton = (Button)findViewById(R.id.main_menu_about_button);
        Utils.setCondensedIfPossible(aboutButton, Typeface.BOLD);
        
    	limitedVersion = (TextView)findViewById(R.id.main_menu_limited_version_text);
    	readBookTextContent = (TextView)findViewById(R.id.main_menu_read_book_content_text);
    	downloadingBookIndicator = (TextView) findViewById(R.id.main_menu_downloading_book);
    	activateTextContent = (TextView)findViewById(R.id.main_menu_activate_content_text);
    	manualTextContent = (TextView)findViewById(R.id.main_menu_manual_text_content);
    	downloadingManualIndicator = (TextView)findViewById(R.id.main_menu_downloading_manual);
    	selectedModelText = (TextView)findViewById(R.id.main_menu_selected_model_text);
    	selectedModelStaticText = (TextView)findViewById(R.id.main_menu_selected_model_static_text);
    	pictureHeaderText = (TextView)findViewById(R.id.main_menu_picture_header_text);
    	pictureContentText = (TextView)findViewById(R.id.main_menu_picture_content_text);
}

	private void hideSplash() {
		// Example: the call after initialization starts the fade and hides the splash when the
		// animation ends; a later call from onResume sets it GONE at once.
		boolean animate = !splashHidden;
		splashHidden = true;
		if (animate) {
			Animation fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
			fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// The fade alone leaves the view in the layout; setting GONE at the end
					// removes it.
					splashScreen.setVisibility(View.GONE);
				}
			});
			splashScreen.startAnimation(fadeOutAnim);
		} else {
			splashScreen.setVisibility(View.GONE);
		}
		// Shown immediately, so the main layout is already under the splash while the splash
		// fades.
		mainLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Sets the left margin of the picture text to a fraction of the screen width: 38% in portrait,
	 * 5% otherwise. Example: a 1080-pixel-wide portrait screen gives (int)(0.38 * 1080) = 410; a
	 * 1920-pixel landscape width gives 96.
	 */
	private void placePictureTexts() {
		float width = getDisplayWidth();
		// The cast requires the picture text layout to sit in a RelativeLayout.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pictureTextLayout.getLayoutParams();
		int margin;
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			margin = (int) (0.38 * width);
		} else {
			margin = (int) (0.05 * width);
		}
		params.leftMargin = margin;
		// The params are set again so the changed margin takes effect in the next layout pass.
		pictureTextLayout.setLayoutParams(params);
	}

	private void showPictureTexts() {
		pictureTextLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns the width of the default display in pixels, which reflects the current orientation.
	 */
	private float getDisplayWidth() {
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		return displayMetrics.widthPixels;
	}

	private void setOnClickListeners() {
    	readBookButton.setOnClickListener(this);
        activateButton.setOnClickListener(this);
        aboutButton.setOnClickListener(this);
        readManualButton.setOnClickListener(this);
	}
    
    /**
     * Hides the activation area and shows the manual section, fills in the texts for the full
     * version, then updates the manual button, download indicator and selected-model text.
     */
    private void handleActivated() {
    	activationLayout.setVisibility(View.GONE);
    	manualLayout.setVisibility(View.VISIBLE);
    	limitedVersion.setVisibility(View.GONE);
    	pictureHeaderText.setText(DataModel.getString("text_label_picture_header_text"));
    	pictureContentText.setText(DataModel.getString("text_label_picture_content_text"));
    	readBookTextContent.setText(DataModel.getString("text_label_read_book_full_content"));
    	downloadingBookIndicator.setText(DataModel.getString("text_label_downloading_book"));
    	readManualButton.setText(DataModel.getString("button_label_camcorder_manual"));
    	manualTextContent.setText(DataModel.getString("text_label_manual_text_content"));
    	downloadingManualIndicator.setText(DataModel.getString("text_label_downloading_manual"));
        changeModelButton.setText(DataModel.getString("button_label_change_model"));
        selectedModelStaticText.setText(DataModel.getString("text_label_selected_model"));
        handleManualSelection();
    }

    /**
     * Shows the activation area and the limited-version note; the manual section is hidden, so its
     * texts are not set here.
     */
    private void handleNotActivated() {
    	activationLayout.setVisibility(View.VISIBLE);
    	manualLayout.setVisibility(View.GONE);
    	limitedVersion.setVisibility(View.VISIBLE);
    	pictureHeaderText.setText(DataModel.getString("text_label_picture_header_text"));
    	pictureContentText.setText(DataModel.getString("text_label_picture_content_text"));
    	activateButton.setText(DataModel.getString("button_label_activate").toUpperCase(java.util.Locale.getDefault()));
    	readBookTextContent.setText(DataModel.getString("text_label_read_book_limited_content"));
    	activateTextContent.setText(DataModel.getString("text_label_activate_content"));
    	limitedVersion.setText(DataModel.getString("text_label_limited_version"));
    }

    private void handleManualSelection() {
    	updateReadManualState();
    	updateDownloadManualState();
        setCameraModelText();
    }


	/**
	 * The background follows the manual's availability, and is set only if the layout already has
	 * a background.
	 */
	private void updateReadManualState() {
    	// The button and its text are enabled only while DataModel reports the manual available.
    	if (DataModel.isManualAvailable()) {
        	readManualButton.setEnabled(true);
        	manualTextContent.setEnabled(true);
        	setManualLayoutBackgroundIfAlreadySet(R.drawable.background_left_red_bars);
    	} else {
        	readManualButton.setEnabled(false);
        	manualTextContent.setEnabled(false);
        	setManualLayoutBackgroundIfAlreadySet(R.drawable.background_left_red_bars_disabled);
    	}
	}

	private void updateDownloadManualState() {
		// The downloading indicator takes no space (GONE) when no manual download is running.
		downloadingManualLayout.setVisibility(DataModel.isDownloadingManual() ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Picks one of three book states. Available: a READ label, enabled, and the enabled red-bars
	 * background on the manual layout. Downloading: a READ label, but disabled. Otherwise: a
	 * DOWNLOAD label, enabled, so that a click calls reloadBook.
	 */
	private void updateReadBookState() {
		if (DataModel.isBookAvailable()) {
    		readBookButton.setText(DataModel.getString("button_label_read_book").toUpperCase(java.util.Locale.getDefault()));
			readBookButton.setEnabled(true);
			setManualLayoutBackgroundIfAlreadySet(R.drawable.background_left_red_bars);
		} else if (DataModel.isDownloadingBook()) {
			readBookButton.setText(DataModel.getString("button_label_read_book").toUpperCase(java.util.Locale.getDefault()));
			readBookButton.setEnabled(false);
		} else {
    		readBookButton.setText(DataModel.getString("button_label_download_book").toUpperCase(java.util.Locale.getDefault()));
			readBookButton.setEnabled(true);
		}
	}
	
	private void updateDownloadBookState() {
		downloadingBookLayout.setVisibility(DataModel.isDownloadingBook() ? View.VISIBLE : View.GONE);
	}

	/**
	 * A layout without a background keeps having none. The padding is saved and restored because
	 * setting a background resource can replace the view's padding with the drawable's own.
	 */
	private void setManualLayoutBackgroundIfAlreadySet(int id) {
		Drawable oldBackground = manualLayout.getBackground();
		if (oldBackground != null) {
			int bottomPadding = manualLayout.getPaddingBottom();
			int topPadding = manualLayout.getPaddingTop();
			int leftPadding = manualLayout.getPaddingLeft();
			int rightPadding = manualLayout.getPaddingRight();
			manualLayout.setBackgroundResource(id);
			manualLayout.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
		}
	}

    private void setCameraModelText() {
		// An empty key means no model is chosen: the static label is cleared and an info text
		// stands in for the model name.
		String selectedCameraModelKey = DataModel.getCameraModel();
		if ("".equals(selectedCameraModelKey)) {
			selectedModelStaticText.setText("");
			selectedModelText.setText(DataModel.getString("text_label_no_model_selected_info_text"));
		} else {
	    	String cameraModelText = getSelectedModelText(selectedCameraModelKey);
	    	// The leading space separates the model name from the static label before it.
	    	selectedModelText.setText(" " + cameraModelText);
		}
	}

	/**
	 * The camera model key is also the string key for its display name.
	 */
	private String getSelectedModelText(String cameraKey) {
		return DataModel.getString(cameraKey);
	}

	@Override
	public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.main_menu_read_book_button:
			// Opens the reader only when the book is available and its file exists; otherwise a
			// click starts the download, and its progress arrives through the bookAvailable and
			// downloadingBook property changes.
			if (DataModel.isBookAvailable()) {
				Intent readBookIntent = new Intent(this, PDFReaderActivity.class);
				if (DataModel.getBookFile() != null) {
					readBookIntent.putExtra(PDF_FILE_PATH_MESSAGE, DataModel.getBookFile().getAbsolutePath());
					readBookIntent.putExtra(PDF_TITLE_MESSAGE, DataModel.getString("text_label_book_title"));
					startActivity(readBookIntent);
				} else {
					Log.e("Bettervideos", "No bookfile available");
				}
			} else {
				DataModel.reloadBook(null);
			}
			break;
		case R.id.main_menu_activate_button:
			Intent startActivateIntent = new Intent(this, ActivationActivity.class);
			startActivity(startActivateIntent);
			break;
		case R.id.main_menu_read_manual_button:
			Intent readManualIntent = new Intent(this, PDFReaderActivity.class);
			// The button is enabled only while the manual is available; the reader's title is the
			// display string of the selected model.
			readManualIntent.putExtra(PDF_FILE_PATH_MESSAGE, DataModel.getManualFile().getAbsolutePath());
			readManualIntent.putExtra(PDF_TITLE_MESSAGE, DataModel.getString(DataModel.getCameraModel()));
			startActivity(readManualIntent);
			break;
		case R.id.main_menu_change_model_button:
			Intent changeModelIntent = new Intent(this, ChangeModelActivity.class);
			startActivity(changeModelIntent);
			break;
		case R.id.main_menu_about_button:
			Intent showAboutIntent = new Intent(this, AboutApplicationActivity.class);
			startActivity(showAboutIntent);
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		   // Returns true for the three items handled here; any other item returns false.
		   boolean contextChanged = true;
		   switch (item.getItemId()) {
		   case R.id.options_deactivate:
			   if (DataModel.isActivated()) {
				   DataModel.deactivate(null);
			   }
			   break;
		   case R.id.options_clear_cache:
			   FileCache.clear();
			   break;
		   case R.id.options_toggle_texts:
			   // Flips the test flag and rebuilds the UI, so every label is fetched again through
			   // DataModel.getString.
			   TestCases.TEST_STRING_KEYS = !TestCases.TEST_STRING_KEYS;
			   updateUserInterface();
			   break;
		   default:
			   contextChanged = false;
			   break;
		   }

		   return contextChanged;
		}
	

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_main_menu;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Only events whose source is the DataModel class object are handled.
		if (evt.getSource() == DataModel.class) {
			String propertyName = evt.getPropertyName();
			// Property names are compared by reference with ==, so they match only when DataModel
			// passes these same literal strings. An initialized change does nothing here; the
			// refresh after initialization comes from the initialize callback.
			if (propertyName == "initialized") {

			} else if (propertyName == "activated") {
				updateActivationState();
			} else if (propertyName == "cameraModel") {
				setCameraModelText();
			} else if (propertyName == "manualAvailable") {
				Log.v("debug", "Manual available");
				updateReadManualState();
			} else if (propertyName == "downloadingManual") {
				Log.v("debug", "Downloading manual");
				updateDownloadManualState();
			} else if (propertyName == "bookAvailable") {
				updateReadBookState();
			} else if (propertyName == "downloadingBook") {
				// A change in book downloading alters both the read button's label and enabled
				// state and the visibility of the downloading indicator.
				updateReadBookState();
				updateDownloadBookState();
			}
		}
	}
}
