/*
 * Keeps a model row's download button, read-manual button and downloading indicator in step with
 * its checked state and with DataModel's current model and manual status. The row's tag holds its
 * model key and is compared with DataModel.getCameraModel to decide whether the row is the current
 * model. Every call to setChecked recomputes all three visibilities.
 */
package com.wellalin.bettervideos.uielements;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.wellalin.bettervideos.R;
import com.wellalin.bettervideos.model.DataModel;

//----------------------------------------------------------------------------------------------------------------------------------
public class ModelSelectionLayout extends CheckableRelativeLayout
{
    //------------------------------------------------------------------------------------------------------------------------------
    public ModelSelectionLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    //------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void setChecked(boolean checked)
    {
        super.setChecked(checked);

        // The visibilities are recomputed on every call, even when the checked value does not
        // change.
        handleSelectionStates(checked);
    }

    //------------------------------------------------------------------------------------------------------------------------------
    private void handleSelectionStates(boolean checked)
    {
        Button downloadButton = (Button)findViewById(R.id.model_list_download_button);
        Button readManualButton = (Button)findViewById(R.id.model_list_read_manual_button);
        View downloadingIndicator = findViewById(R.id.model_list_downloading_indicator);

        String selectedManualKey = DataModel.getCameraModel();
        // The tag must be a non-null String, since equals is called on it below; the three child
        // views must also exist in the row.
        String manualKey = (String)getTag();

        if (checked)
        {
            //then check if were are checked and we either finished downloading or are currently downloading
            if (manualKey.equals(selectedManualKey))
            {
                // Downloading is tested first, so a manual that is both downloading and available
                // shows only the indicator.
                if (DataModel.isDownloadingManual())
                {
                    //if there is download is running, then show a label
                    downloadingIndicator.setVisibility(View.VISIBLE);
                    downloadButton.setVisibility(View.GONE);
                    readManualButton.setVisibility(View.GONE);
                }
                else if (DataModel.isManualAvailable())
                {
                    //Show the read manual button
                    readManualButton.setVisibility(View.VISIBLE);
                    downloadButton.setVisibility(View.GONE);
                    downloadingIndicator.setVisibility(View.GONE);
                }
            }

            //This is not done in a else path of the above, because we should still show the download
            //button when the manual is not downloaded
            if (!manualKey.equals(selectedManualKey) || (!DataModel.isManualAvailable() && !DataModel.isDownloadingManual()))
            {
                readManualButton.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
                downloadingIndicator.setVisibility(View.GONE);
            }
        }
        else
        {
            // Unchecked rows never offer a download; the current model's row may show both the
            // read button and the indicator if both states hold.
            downloadButton.setVisibility(View.GONE);
            readManualButton.setVisibility(
                    DataModel.isManualAvailable() && manualKey.equals(selectedManualKey) ? View.VISIBLE : View.GONE);
            downloadingIndicator.setVisibility(
                    DataModel.isDownloadingManual() && manualKey.equals(selectedManualKey) ? View.VISIBLE : View.GONE);
        }
    }
}

//----------------------------------------------------------------------------------------------------------------------------------
