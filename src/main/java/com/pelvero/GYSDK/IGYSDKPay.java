/*
 * Pay system GYSDK creates in setup and forwards pay, onDestroy and onActivityResult to.
 */
package com.pelvero.GYSDK;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public interface IGYSDKPay {
    void pay(Bundle buyInfo);

    void onDestroy(Activity act);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
