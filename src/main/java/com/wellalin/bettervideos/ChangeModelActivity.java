/*
 * Lists the available camera models by display name, checks the current one and lets the user
 * switch models; the switch calls DataModel.setCameraModel, which starts that model's manual
 * download. The screen only works with an initialized DataModel and finishes in onCreate or
 * onResume otherwise. While resumed it subscribes to DataModel changes, and a manualAvailable
 * change refreshes the list rows on the UI thread. Row buttons call downloadManualButtonClicked
 * and readManualButtonClicked, with the row position stored in the button's tag.
 */
package com.wellalin.bettervideos;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.wellalin.bettervideos.model.DataModel;
import com.wellalin.bettervideos.uielements.ModelSelectionLayout;
import com.wellalin.bettervideos.utils.Utils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChangeModelActivity extends OrientationAwareActivity implements PropertyChangeListener {
	public final static String PDF_FILE_PATH_MESSAGE = "com.wellalin.bettervideos.PDF_FILE_PATH";

	private TextView titleText;
	private TextView hintText;
	private ListView modelList;
	private Button backButton;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DataModel.currentActivity = this;
        setContentView(R.layout.activity_change_model);        

        // finish() only schedules the close; onCreate still returns normally, and onResume checks
        // initialization again.
        if (!DataModel.isInitialized()) {
            finish();
        }
    }
    
	@Override
	protected void onResume() {
		super.onResume();
        DataModel.currentActivity = this;
		if (DataModel.isInitialized()) {
            updateUserInterface();
			// Removing before adding keeps repeated resumes from registering this listener twice.
			DataModel.removePropertyChangeListener(this);
			DataModel.addPropertyChangeListener(this);
		} else {
			finish();
		}
	}

    @Override
    protected void onPause() {
    	super.onPause();
    	if (DataModel.isInitialized()) {
	    	DataModel.removePropertyChangeListener(this);
    	}
    }

	@Override
	protected void updateUserInterface() {
    	// Views are looked up and the adapter is rebuilt on every resume, so the checked row is
    	// set again each time.
    	initUIElements();
    	backButton.setText(DataModel.getString("button_label_back"));
    	titleText.setText(DataModel.getString("text_label_change_model_title_text"));
    	hintText.setText(DataModel.getString("text_label_choose_model_hint_text"));
    	populateModelList();
    	// Example: with models [a, b, c] and b selected, the method returns 1 and that row is
    	// checked; with no model selected nothing is checked.
    	int selected = getSelectedItemPosition();
    	if (selected != AdapterView.INVALID_POSITION) {
    		modelList.setItemChecked(selected, true);
    	}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Only the manualAvailable property triggers a refresh here.
		if (evt.getPropertyName().equals("manualAvailable")) {
			Log.v("debug", "Download complete");
			updateModelList();
		}
	}

	@Override
	protected void initUIElements() {
        backButton = (Button) findViewById(R.id.change_model_back_button);
        Utils.setCondensedIfPossible(backButton, Typeface.BOLD);

        titleText = (TextView) findViewById(R.id.change_model_title_text);
        hintText = (TextView) findViewById(R.id.change_model_choose_hint_text);
        
    	modelList = (ListView) findViewById(R.id.change_model_model_list);
	}

	private void populateModelList() {
		List<String> cameraModelNames = new ArrayList<String>();
		for (String key : DataModel.getAvailableCameraModels()) {
			cameraModelNames.add(DataModel.getString(key));
		}
		final ChangeModelArrayAdapter modelsAdapter = new ChangeModelArrayAdapter(this, cameraModelNames);
		modelList.setAdapter(modelsAdapter);
	}

    private int getSelectedItemPosition() {
    	if (modelList.getAdapter() != null && !"".equals(DataModel.getCameraModel())) {
	    	for (int i = 0; i < modelList.getAdapter().getCount(); i++) {
	    		// The index works because the adapter was built from getAvailableCameraModels in
	    		// the same order, so row i shows model i.
	    		if (DataModel.getAvailableCameraModels().get(i).equals(DataModel.getCameraModel())) {
					return i;
	    		}
			}
			return AdapterView.INVALID_POSITION;
    	} else {
			return AdapterView.INVALID_POSITION;
    	}
    }

    public void backButtonPressed(View v) {
    	finish();
    }

    private void downloadManualWithCameraModel(int pos, ModelSelectionLayout modelView) {
    	Log.v("debug", "Trying to load camera model at pos " + pos);
    	Log.v("debug", "We need to check here if DataModel is downloading some manual already and cancel it");
    	// pos indexes the same list the rows were built from. The listener only logs progress;
    	// completion is picked up through the manualAvailable property change.
    	String selectedCameraModel = DataModel.getAvailableCameraModels().get(pos);
    	DataModel.setCameraModel(selectedCameraModel, new DataModel.DocumentDownloadListener() {
			
			@Override
			public void onDownloadProgress(int progress) {
				Log.v("debug", "downloading progress: " + progress);
			}

			@Override
			public void onDownloadComplete(boolean success, File document) {
			}
		});
    	// Refreshes the rows at once so they show the new selection before the download completes.
    	updateModelList();
	}

	private void updateModelList() {
		// The refresh is posted to the UI thread so that property-change callbacks on any thread
		// can call this.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
	    		((ChangeModelArrayAdapter)modelList.getAdapter()).notifyDataSetChanged();
			}
		});
	}

	public void downloadManualButtonClicked(View button) {
		// The button's tag must hold an Integer row position and its parent must be a
		// ModelSelectionLayout; otherwise the cast or unboxing throws.
		int pos = (Integer)button.getTag();
		ModelSelectionLayout modelView = (ModelSelectionLayout)button.getParent();
		downloadManualWithCameraModel(pos, modelView);
	}

	public void readManualButtonClicked(View button) {
		Intent readManualIntent = new Intent(this, PDFReaderActivity.class);
		// Opens the currently selected manual; unlike the main menu, no title extra is passed.
		readManualIntent.putExtra(PDF_FILE_PATH_MESSAGE, DataModel.getManualFile().getAbsolutePath());
		startActivity(readManualIntent);
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_change_model;
	}
}
