package com.valnetec.sdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * The Spinner that page layouts use for lists such as the cached users.
 */
public class CCSpinner extends Spinner {

    public CCSpinner(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this constructor; the others only pass through to Spinner.
     */
    public CCSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CCSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
