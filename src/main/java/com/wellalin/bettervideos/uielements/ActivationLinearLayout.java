/*
 * Hides the activation text while the soft keyboard is shown and restores it when the keyboard
 * goes away, reacting to the height changes its parent class detects during measuring. Both hooks
 * look the text up by id each time and do nothing when it is absent.
 */
package com.wellalin.bettervideos.uielements;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.wellalin.bettervideos.R;

//----------------------------------------------------------------------------------------------------------------------------------
public class ActivationLinearLayout extends KeyboardAwareLinearLayout
{
    //------------------------------------------------------------------------------------------------------------------------------
    public ActivationLinearLayout(Context c, AttributeSet attrs)
    {
        super(c, attrs);
    }

    //------------------------------------------------------------------------------------------------------------------------------
    @Override
    protected void handleKeyboardVisible()
    {
        Log.v("debug", "Activation visible");
        TextView title = (TextView)findViewById(R.id.activation_content_text);

        // A tag of "nohide" keeps the text on screen while typing; any other tag, or none, lets it
        // be hidden.
        if (title != null && !"nohide".equals(title.getTag()))
        {
            title.setVisibility(View.GONE);
        }
    }

    //------------------------------------------------------------------------------------------------------------------------------
    @Override
    protected void handleKeyboardHidden()
    {
        Log.v("debug", "Activation hidden");
        TextView title = (TextView)findViewById(R.id.activation_content_text);

        // Showing is unconditional, so a tagged text stays visible either way.
        if (title != null)
        {
            title.setVisibility(View.VISIBLE);
        }

    }
}
