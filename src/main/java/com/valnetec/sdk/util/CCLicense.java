package com.valnetec.sdk.util;

/**
 * The registration agreement as HTML (the page shows the cc_agreement string).
 */
public class CCLicense {

    /**
     * Static and not final, so it can be replaced at run time.
     */
    public static String license = "<h3>Registration agreement</h3><p>See the agreement shown on this page.</p>";
}
