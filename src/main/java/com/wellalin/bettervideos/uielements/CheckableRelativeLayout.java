/*
 * Lets a RelativeLayout row take part in a ListView's checked state: the list calls setChecked on
 * rows that implement Checkable and reads the state back through isChecked, and all three methods
 * share one boolean field that starts false.
 */
package com.wellalin.bettervideos.uielements;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

//----------------------------------------------------------------------------------------------------------------------------------
/**
 * A RelativeLayout that a single-choice ListView can check, as it checks every row that is Checkable.
 */
public class CheckableRelativeLayout extends RelativeLayout implements Checkable
{
    //------------------------------------------------------------------------------------------------------------------------------
    private boolean checked;

    //------------------------------------------------------------------------------------------------------------------------------
    public CheckableRelativeLayout(Context context, AttributeSet attrs)
    {
        // The (Context, AttributeSet) constructor is the one the layout inflater calls when this
        // class is named in an XML layout, so rows declared in XML need it.
        super(context, attrs);
    }

    //------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void setChecked(boolean checked)
    {
        this.checked = checked;
    }

    //------------------------------------------------------------------------------------------------------------------------------
    @Override
    public boolean isChecked()
    {
        return checked;
    }

    //------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void toggle()
    {
        // Goes through setChecked rather than writing the field directly, so a subclass that
        // overrides setChecked also sees every toggle.
        setChecked(!checked);
    }
}
