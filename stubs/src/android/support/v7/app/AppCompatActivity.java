// Stand-in for the support library's AppCompatActivity (its repository is not reachable here).
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
