/*
 * Holds the server addresses, a few app-wide flags, one shared progress dialog and small helpers
 * for image loading and short toasts. The three dialog methods create and show a new
 * ProgressDialog stored in one static field when isShow is true, and dismiss whatever that field
 * holds when false, so show and hide calls pair across all three. Image loading goes through Glide
 * with the application instance.
 */
package com.belrozo.thorbadriver.Classes;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.belrozo.thorbadriver.R;
import com.belrozo.thorbadriver.RootApplication;

public class GlobalData {

    public static final String ReleaseBaseURL = "https://app-backend.example/";
    public static final String BetaBaseURL = "https://staging-backend.example/";
    /**
     * BaseURL is the release address; ImageURL equals it and ApiURL appends "api/" right after its
     * trailing slash. Both are fixed when the class loads.
     */
    public static final String BaseURL = ReleaseBaseURL;
    public static final String ImageURL = BaseURL;
    public static final String ApiURL = BaseURL + "api/";

    /**
     * Mutable static values shared by all code in the process; they change only by assignment and
     * start again from these values in a new process.
     */
    public static boolean IS_START_LOCATION = false;
    public static boolean IS_SHOW_WARN_DIALOG = false;
    public static int Position = 0;
    /**
     * Only the most recent dialog is referenced: a second show before a hide replaces the
     * reference, and the next hide then dismisses only the newer dialog.
     */
    static ProgressDialog progressDialog;

    public static void GlideImg(Object Back, int Placeholder, ImageView Image) {
        // Uses the application instance rather than the view's context, so the load is not tied to
        // an activity's lifecycle.
        Glide.with(RootApplication.getInstance())
                .asBitmap()
                .load(Back)
                .apply(new RequestOptions().placeholder(Placeholder))
                .into(Image);

    }

    public static void progressDialog(Context context, String str, boolean isShow) {
        // The cast requires context to be an Activity; isFinishing is checked so no dialog is
        // shown on an activity that is closing.
        Activity activity = (Activity) context;

        if (isShow) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(str);
            progressDialog.setCancelable(false);
            if (activity != null) {
                try {
                    if (!activity.isFinishing()) {
                        progressDialog.show();
                    }
                } catch (Exception e) {
                    progressDialog.dismiss();
                }
            }
        } else {
            // While the activity is finishing the dismiss is skipped, and the dialog stays in the
            // field until the next show replaces it.
            if (!activity.isFinishing()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    public static void progressDialog(Context context, boolean isShow) {
        Activity activity = (Activity) context;

        if (isShow) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getResources().getString(R.string.please_wait_loading));
            progressDialog.setCancelable(false);
            if (activity != null) {
                try {
                    if (!activity.isFinishing()) {
                        progressDialog.show();
                    }
                } catch (Exception e) {
                    progressDialog.dismiss();
                }
            }
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    public static void progressUploadDialog(Context context, boolean isShow) {
        if (isShow) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getResources().getString(R.string.please_wait_uploading));
            progressDialog.setCancelable(false);
            try {
                progressDialog.show();
            } catch (Exception e) {
                progressDialog.dismiss();
            }
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    public static void Toast(Context context, String text) {
        android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_SHORT).show();
    }

    public static void Toast(Context context, int text) {
        android.widget.Toast.makeText(context, context.getString(text), android.widget.Toast.LENGTH_SHORT).show();
    }


}
