/*
 * Guesses the soft-keyboard state from measuring: each pass compares the height offered by the
 * parent with the height measured last time, then calls one of two subclass hooks before measuring
 * normally. A shrink counts as the keyboard appearing, and growth as it leaving.
 */
package com.wellalin.bettervideos.uielements;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

//----------------------------------------------------------------------------------------------------------------------------------
abstract public class KeyboardAwareLinearLayout extends LinearLayout
{
    //------------------------------------------------------------------------------------------------------------------------------
    public KeyboardAwareLinearLayout(Context c, AttributeSet attrs)
    {
        super(c, attrs);
    }

    //------------------------------------------------------------------------------------------------------------------------------
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int newHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        // This is read before super.onMeasure, so it still holds the previous pass's result; on
        // the first pass it is 0, so any positive height calls handleKeyboardHidden.
        int oldHeight = getMeasuredHeight();

        // Equal heights fire no hook, so a pass that the hooks' own changes cause keeps the state.
        if (oldHeight > newHeight)
        {
            //Height shrank: keyboard was shown
            handleKeyboardVisible();
        }
        else if (oldHeight < newHeight)
        {
            //Keyboard was hidden
            handleKeyboardHidden();
        }

        // This runs after the hooks so that visibility changes they make are included in this
        // measurement.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    //------------------------------------------------------------------------------------------------------------------------------
    protected abstract void handleKeyboardVisible();

    //------------------------------------------------------------------------------------------------------------------------------
    protected abstract void handleKeyboardHidden();
}
