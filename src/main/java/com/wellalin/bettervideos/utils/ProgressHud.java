/*
 * Shows a title-less modal dialog with the progress_hud layout and dismisses it later, tracking it
 * in one static field shared by all callers.
 */
package com.wellalin.bettervideos.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.wellalin.bettervideos.R;

//----------------------------------------------------------------------------------------------------------------------------------
public class ProgressHud
{
    //------------------------------------------------------------------------------------------------------------------------------
    static Dialog current;

    //------------------------------------------------------------------------------------------------------------------------------
    public static boolean show(Context c)
    {
        current = new Dialog(c);

        // The title feature must be requested before setContentView, or Android throws.
        current.requestWindowFeature(Window.FEATURE_NO_TITLE);
        current.setContentView(R.layout.progress_hud);
        current.show();

        return current != null;
    }

    //------------------------------------------------------------------------------------------------------------------------------
    public static void hide()
    {
        if (current != null)
        {
            current.dismiss();
            // The field is cleared after dismissing, so further hide calls do nothing until show
            // runs again.
            current = null;
        }
    }
}
