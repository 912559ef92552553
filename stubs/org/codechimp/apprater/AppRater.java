// Stand-in for the AppRater rating-prompt library (org.codechimp.apprater): a small working replacement.
package org.codechimp.apprater;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts app launches and, from the third on, asks once whether the user wants to rate the app
 * in the store. "Later" starts the count again; "Rate now" and "No, thanks" stop the asking.
 */
public class AppRater {

    private static final int LAUNCHES_UNTIL_PROMPT = 3;

    private AppRater() {
    }

    /**
     * Call from the main activity's onCreate; the context must be an Activity to show the dialog.
     */
    public static void app_launched(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }
        int count = prefs.getInt("launch_count", 0) + 1;
        prefs.edit().putInt("launch_count", count).apply();
        if (count >= LAUNCHES_UNTIL_PROMPT) {
            showRateDialog(context, prefs);
        }
    }

    private static void showRateDialog(Context context, SharedPreferences prefs) {
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        new AlertDialog.Builder(context)
                .setTitle("Rate " + label)
                .setMessage("If you enjoy using " + label
                        + ", please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate now", (dialog, which) -> {
                    prefs.edit().putBoolean("dontshowagain", true).apply();
                    openStore(context);
                })
                .setNeutralButton("Later", (dialog, which) ->
                        prefs.edit().putInt("launch_count", 0).apply())
                .setNegativeButton("No, thanks", (dialog, which) ->
                        prefs.edit().putBoolean("dontshowagain", true).apply())
                .show();
    }

    private static void openStore(Context context) {
        String packageName = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
