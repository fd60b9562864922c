package com.valnetec.sdk.ui.page;

import com.valnetec.sdk.ui.CCPage;

/**
 * Contact customer service page: the service's contacts, with back and close. Held as a single shared instance.
 */
public class CCPageContactCustomer extends CCPage
{
    private static CCPageContactCustomer mInstance;

    /**
     * Built on the first call; every caller gets the same page object.
     */
    public static CCPageContactCustomer getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new CCPageContactCustomer();
        }
        return mInstance;
    }
}
