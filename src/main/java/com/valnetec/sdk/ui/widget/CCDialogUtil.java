package com.valnetec.sdk.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.valnetec.sdk.core.CCSystem;
import com.valnetec.sdk.ui.CCActivity;

/**
 * The SDK's loading dialog (one at a time, on the current page) and the success notice shown on
 * the game activity once the page has finished.
 */
public class CCDialogUtil {

    public interface CCDialogCallback {
        void onCallback();
    }

    /** The success notice last shown on the game activity; the game hides it on resume. */
    public static AlertDialog suspensionDialog;

    /**
     * At most one loading dialog is held; each loading() call dismisses the previous one before
     * showing its own.
     */
    private static ProgressDialog mLoading;

    /** Message 0 comes from the "empty" page, which shows nothing: it is closed. */
    public static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Does nothing when no SDK page is current, so a late message 0 cannot finish the game
            // activity.
            if (msg.what == 0 && CCActivity.getCurrent() != null) {
                CCActivity.getCurrent().finish();
            }
        }
    };

    public static void loading(String text) {
        loading(null, text, null, null);
    }

    public static void loading(String title, String text) {
        loading(title, text, null, null);
    }

    /**
     * A loading dialog whose button (e.g. "switch account") calls the callback.
     */
    public static void loading(String title, String text, String button, final CCDialogCallback callback) {
        // Closed first so the field never loses track of a dialog still on screen.
        loadingDismiss();
        // Shown on the open SDK page if there is one, otherwise on the game activity.
        Activity activity = CCActivity.getCurrent() != null ? CCActivity.getCurrent()
                : CCSystem.getInstance().getGameActivity();
        mLoading = new ProgressDialog(activity);
        // Back key and outside touches do not close it; it closes through loadingDismiss or its
        // button.
        mLoading.setCancelable(false);
        mLoading.setTitle(title);
        mLoading.setMessage(text);
        // The button exists only when a label is given; callback must then be non-null or the
        // click throws.
        if (button != null) {
            mLoading.setButton(DialogInterface.BUTTON_NEGATIVE, button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.onCallback();
                }
            });
        }
        mLoading.show();
    }

    public static void loadingDismiss() {
        if (mLoading != null) {
            if (mLoading.isShowing()) {
                mLoading.dismiss();
            }
            // Cleared even when already hidden, so a second call does nothing.
            mLoading = null;
        }
    }

    /**
     * Shows the success notice on the game activity for 2 s.
     */
    public static void success(String title, String text) {
        Activity game = CCSystem.getInstance().getGameActivity();
        // Nothing is shown, and suspensionDialog keeps its old value, when the game activity is
        // missing or finishing.
        if (game == null || game.isFinishing()) {
            return;
        }
        final AlertDialog dialog = new AlertDialog.Builder(game).setTitle(title).setMessage(text).create();
        suspensionDialog = dialog;
        dialog.show();
        // Runs on the main looper after 2000 ms; the check skips a notice the game already hid.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }, 2000);
    }
}
