package com.valnetec.sdk.ui.page;

import com.valnetec.sdk.ui.CCPage;

/**
 * Page for setting a new password. Held as a single shared instance.
 */
public class CCPageSetNewPassword extends CCPage
{
    private static CCPageSetNewPassword mInstance;

    /**
     * Built on the first call; every caller gets the same page.
     */
    public static CCPageSetNewPassword getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new CCPageSetNewPassword();
        }
        return mInstance;
    }
}
