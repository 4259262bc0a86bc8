package com.wellalin.bettervideos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.wellalin.bettervideos.model.DataModel;
import com.wellalin.bettervideos.uielements.ModelSelectionLayout;

import java.util.List;

/**
 * Displays a list of all available camera models and makes sure that all the rows are set up correctly.
 *
 */
public class ChangeModelArrayAdapter extends ArrayAdapter<String> {
	
	private int resource = R.layout.model_list_item;
	private Context context;
	
	/**
	 * Rows are inflated from model_list_item, whose root must be a ModelSelectionLayout because
	 * getView casts every row to that type.
	 */
	public ChangeModelArrayAdapter(Context context, List<String> objects) {
		super(context, R.layout.model_list_item, objects);
		this.context = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ModelSelectionLayout row;
		
		//if the view is null inflate it using the context
		if (convertView == null) {
			row = (ModelSelectionLayout) LayoutInflater.from(context).inflate(resource, parent, false);
		}
		else {
			// A recycled row keeps its old text and tags, so every label and tag below is set
			// again for the new position.
			row = (ModelSelectionLayout) convertView;
		}
		
		//set the name of the model
		CheckedTextView ctv = (CheckedTextView) row.findViewById(R.id.model_list_item_textview);
		ctv.setText(getItem(position));
		
		//set the labels for the buttons
		Button downloadButton = (Button) row.findViewById(R.id.model_list_download_button);
		downloadButton.setText(DataModel.getString("button_label_download"));
		
		Button manualButton = (Button) row.findViewById(R.id.model_list_read_manual_button);
		manualButton.setText(DataModel.getString("button_label_read"));
		
		//remember the position in the download button
		downloadButton.setTag(Integer.valueOf(position));
				
		// add the text for the downloading indicator
		TextView tv = (TextView)row.findViewById(R.id.model_list_downloading_indicator_text);
		tv.setText(DataModel.getString("text_label_downloading"));
		
		// update the model identifier
		row.setTag(DataModel.getAvailableCameraModels().get(position));
		
		return row;
	}



}
