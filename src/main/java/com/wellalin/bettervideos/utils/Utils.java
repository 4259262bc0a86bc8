/*
 * Static helpers for setting a condensed typeface, reading free internal storage, detecting large
 * screens and checking network connectivity; isConnected reaches the system through the
 * application activity's shared instance.
 */
package com.wellalin.bettervideos.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.widget.TextView;

import com.wellalin.bettervideos.BetterVideosApplicationActivity;

import java.io.File;

public class Utils
{
    public static void setCondensedIfPossible(TextView t, int style)
    {
        t.setTypeface(Typeface.create("sans-serif-condensed", style));
    }

    //------------------------------------------------------------------------------------------------------------------------------
    public static long getInternalStorageBytesLeft()
    {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        // Both values are long, so the product cannot overflow int; for example, 1000 available
        // blocks of 4096 bytes give 4,096,000 bytes.
        long availableBlocks = stat.getAvailableBlocks();

        return availableBlocks * blockSize;
    }

    //------------------------------------------------------------------------------------------------------------------------------
    public static boolean isXLargeScreen(Context context)
    {
        // The >= check also matches any size class larger than x-large.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    public static boolean isConnected()
    {
        // BetterVideosApplicationActivity.getInstance must return a non-null instance before this
        // is called.
        ConnectivityManager cm = (ConnectivityManager)BetterVideosApplicationActivity.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        // No active network gives false; a connection still being set up counts as connected.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

}
