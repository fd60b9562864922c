/*
 * Facebook LoginButton that restyles itself on construction with a left icon and spacing looked up
 * by resource name in the app's own package. Both constructors that take attributes call
 * setButtonStyle, and the context-only constructor delegates to the one taking null attributes. A
 * missing resource name resolves to id 0.
 */
package com.valnetec.sdk.facebok;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import com.facebook.login.widget.LoginButton;

@SuppressLint("NewApi")
public class CCFacebookLoginButton extends LoginButton {

    Context mContext;
    public CCFacebookLoginButton(Context context) {
        this(context,null);
    }

    public CCFacebookLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setButtonStyle();
    }

    public CCFacebookLoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        setButtonStyle();
    }

    private void setButtonStyle(){
        // An id of 0 from a missing drawable leaves the button without a left icon.
        setCompoundDrawablesWithIntrinsicBounds(getID(mContext,"cc_img_login_facebook","drawable"),0,0,0);
        setPadding(0,0,0,0);
        // If cc_margin_10 is missing, getDimension receives id 0 and throws
        // Resources.NotFoundException.
        setCompoundDrawablePadding((int)mContext.getResources().getDimension(getID(mContext,"cc_margin_10","dimen")));
    }

    private int getID(Context context,String resourcesName,String type){
        return context.getResources().getIdentifier(resourcesName, type, context.getPackageName());
    }
}
