package com.valnetec.sdk.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * SDK dialogs: the menu made by Build, and the step dialog made by Builder (step 1 shows a loading
 * text, step 4 a message with a button).
 */
public class CCDialog extends Dialog {

    public CCDialog(Context context) {
        super(context);
        // Must come before setContentView; doing it here gives every CCDialog no title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * A menu of the layout cc_dialog_menu. A click on a view with one of the id names closes the
     * menu and goes to the listener.
     */
    public static CCDialog Build(Context context, final View.OnClickListener listener, String[] idNames) {
        final CCDialog dialog = new CCDialog(context);
        // Resources are found by name at runtime. An unknown layout name gives id 0, which inflate
        // rejects.
        View view = LayoutInflater.from(context).inflate(getID(context, "cc_dialog_menu", "layout"), null);
        for (String idName : idNames) {
            // Id names not found in the layout are skipped.
            View v = view.findViewById(getID(context, idName, "id"));
            if (v != null) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clicked) {
                        // The menu closes before the listener runs.
                        dialog.dismiss();
                        listener.onClick(clicked);
                    }
                });
            }
        }
        dialog.setContentView(view);
        return dialog;
    }

    private static int getID(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static class Builder {
        private Context mContext;
        private CCDialog mDialog;
        private TextView mText;
        private Button mButton;
        private View.OnClickListener mClickListener;

        public Builder(Context context) {
            mContext = context;
        }

        public CCDialog create(Context context) {
            mDialog = new CCDialog(context);
            // Back can't cancel the step dialog; only close dismisses it.
            mDialog.setCancelable(false);
            // Ids are looked up through the builder's context, and inflation uses the argument.
            View view = LayoutInflater.from(context).inflate(getID(mContext, "cc_dialog_step", "layout"), null);
            mText = (TextView) view.findViewById(getID(mContext, "dialog_text", "id"));
            mButton = (Button) view.findViewById(getID(mContext, "dialog_btn", "id"));
            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so setClickListener may come after
                    // create.
                    if (mClickListener != null) {
                        mClickListener.onClick(v);
                    }
                }
            });
            mDialog.setContentView(view);
            return mDialog;
        }

        /**
         * @param step    1: loading, 4: message with a button
         * @param button  the button's text (step 4)
         * @param message the message (step 4)
         * @param loading the loading text (step 1)
         * @param title   not shown (every caller passes "")
         */
        public void setStep(int step, String button, String message, String loading, String title) {
            // create must run first, or mText is null. Steps other than 1 and 4 leave the dialog
            // unchanged.
            if (step == 1) {
                mText.setText(loading);
                mButton.setVisibility(View.GONE);
            } else if (step == 4) {
                mText.setText(message);
                mButton.setText(button);
                mButton.setVisibility(View.VISIBLE);
            }
        }

        public void setClickListener(View.OnClickListener listener) {
            mClickListener = listener;
        }

        public void close() {
            // Does nothing before create or when the dialog is not showing.
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    }
}
