/*
 * Shows single-button alert dialogs through one shared instance whose context is replaced on each
 * getInstance call, so dialogs use whichever context was passed last. The short showDialog makes
 * cancelling act like pressing the button, and the long one lets callers supply a separate cancel
 * handler.
 */
package com.wellalin.bettervideos.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

//----------------------------------------------------------------------------------------------------------------------------------
public class DialogDisplayer
{
    //------------------------------------------------------------------------------------------------------------------------------
    private Context context;

    //------------------------------------------------------------------------------------------------------------------------------
    protected DialogDisplayer()
    {
       //Hide constructor
    }

    //------------------------------------------------------------------------------------------------------------------------------
    private static DialogDisplayer instance;
    public static DialogDisplayer getInstance(Context c)
    {
        if (instance == null)
        {
            instance = new DialogDisplayer();
        }
        // The context is set on every call, not only on creation, so each caller's context
        // replaces the previous one.
        instance.context = c;

        return instance;
    }

    //------------------------------------------------------------------------------------------------------------------------------
    public void showDialog(String header, String message, String okButtonText, final DialogInterface.OnClickListener clickListener)
    {
        // Cancelling, for example with a back press, forwards to the button listener with
        // BUTTON_NEUTRAL, the same value the neutral button reports, so both paths run one
        // handler; with no listener, cancelling only closes the dialog.
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (clickListener != null)
                {
                    //execute OK operation
                    clickListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
                }
            }
        };

        showDialog(header, message, okButtonText, clickListener, cancelListener);
    }

    //------------------------------------------------------------------------------------------------------------------------------
    public void showDialog(String header, String message, String okButtonText, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener)
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

        // The single neutral button carries okButtonText; with a null listener, pressing it just
        // dismisses the dialog.
        dialogBuilder.setTitle(header).setMessage(message).setNeutralButton(okButtonText, clickListener).setOnCancelListener(cancelListener);

        AlertDialog dialog = dialogBuilder.create();

        if (dialog != null)
        {
            dialog.show();
        }
    }
}
