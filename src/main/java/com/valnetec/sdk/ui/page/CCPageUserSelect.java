package com.valnetec.sdk.ui.page;

import com.valnetec.sdk.ui.CCPage;

/**
 * Page for choosing an account. Held as a single shared instance.
 */
public class CCPageUserSelect extends CCPage
{
    private static CCPageUserSelect mInstance;

    /**
     * Built on the first call; every caller gets the same page.
     */
    public static CCPageUserSelect getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new CCPageUserSelect();
        }
        return mInstance;
    }
}
