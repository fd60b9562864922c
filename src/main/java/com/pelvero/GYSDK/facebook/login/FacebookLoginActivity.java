/*
 * Shows the login panel. Its enter button is enabled only while a Facebook access token is
 * current. Pressing the button reports the login through FacebookLogin and closes the panel.
 */
package com.pelvero.GYSDK.facebook.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.pelvero.GYSDK.GYSDK;
import com.pelvero.GYSDK.R;

public class FacebookLoginActivity extends AppCompatActivity {
    private FacebookLogin _facebookLogin;
    private Button _btnEnterGame;

    public void updateEnterBtnEnable() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        _btnEnterGame.setEnabled((accessToken != null));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gy_fblogin_panel);
        // The cast requires the SDK's login system to be a FacebookLogin. Registering this
        // activity lets the login and logout callbacks refresh its button.
        _facebookLogin = (FacebookLogin)GYSDK.getInstance().getLoginSystem();
        _facebookLogin.updateLoginActivity(this);

        View titleView = findViewById(R.id.title);
        if (titleView != null) {
            titleView.setVisibility(View.GONE);
        }

        // The button must be looked up before updateEnterBtnEnable runs, whether that call comes
        // from below or from a login callback.
        _btnEnterGame = (Button)findViewById(R.id.btn_enter_game);
        _btnEnterGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _facebookLogin.doLoginSuccess();
                FacebookLoginActivity.this.finish();
            }
        });
        // Sets the starting state, so a user who already holds a token sees an enabled button at
        // once.
        updateEnterBtnEnable();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on so that the Facebook login flow started from this panel reaches the
        // callback manager.
        _facebookLogin.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the reference so that later token changes don't touch a destroyed activity.
        _facebookLogin.updateLoginActivity(null);
    }
}
