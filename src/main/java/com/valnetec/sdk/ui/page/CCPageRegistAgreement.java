/*
 * A singleton page that renders the cc_agreement string resource as HTML into its "license"
 * TextView; the CCLicense text and the rendered result are only written to the log.
 */
package com.valnetec.sdk.ui.page;

import android.text.Html;
import android.widget.TextView;

import com.valnetec.sdk.ui.CCPage;
import com.valnetec.sdk.util.CCLicense;
import com.valnetec.sdk.util.CCLog;
import com.valnetec.sdk.util.CCUtil;

public class CCPageRegistAgreement extends CCPage
{
    private static CCPageRegistAgreement mInstance;

    public static CCPageRegistAgreement getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new CCPageRegistAgreement();
        }
        return mInstance;
    }

    private TextView view;

    @Override
    public void init()
    {
        super.init();
        // The id is resolved by name at runtime, so the layout loaded into mContentView needs a
        // view with the id "license".
        view = (TextView) mContentView.findViewById(mContext.getResources().getIdentifier("license", "id", mContext.getPackageName()));

        String html = CCLicense.license;
        String html_ = CCUtil.getResString(mContext, "cc_agreement");
        CCLog.e("html = " + html);
        CCLog.e("html_ = " + html_);

        CCLog.e("Html.fromHtml(html_) = " + Html.fromHtml(html_));
        view.setText(Html.fromHtml(html_));
    }

}
