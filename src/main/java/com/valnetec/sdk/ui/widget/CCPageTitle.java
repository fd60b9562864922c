package com.valnetec.sdk.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.valnetec.sdk.util.CCUtil;

/**
 * Page title bar holding the btn_back and btn_close buttons. Its type ("both", "only_back" or
 * "only_close") says which of them show; a layout sets it with the cc_title_type attribute.
 */
public class CCPageTitle extends LinearLayout {

    /**
     * Used when the layout gives no cc_title_type, or its styleable cannot be found.
     */
    private String mType = "both";

    public CCPageTitle(Context context) {
        super(context);
    }

    public CCPageTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The styleable is found by name because the R class is the game's, not the SDK's.
        int[] styleable = CCUtil.getStyleableArray(context, "CCPageTitle");
        if (styleable != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, styleable);
            String type = a.getString(CCUtil.getStyleableAttrIndex(context, "CCPageTitle", "cc_title_type"));
            // Recycled before use of the value; the string is already copied out.
            a.recycle();
            if (type != null) {
                mType = type;
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Applied here, not in the constructor, because the buttons are children that exist only
        // after inflation.
        setType(mType);
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
        // Any other type string hides both buttons.
        show("btn_back", "both".equals(type) || "only_back".equals(type));
        show("btn_close", "both".equals(type) || "only_close".equals(type));
    }

    private void show(String idName, boolean visible) {
        // An unknown id name gives id 0, no view is found, and the button is skipped.
        View v = findViewById(getResources().getIdentifier(idName, "id", getContext().getPackageName()));
        if (v != null) {
            // INVISIBLE keeps the hidden button's space, so the bar's layout does not shift.
            v.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
