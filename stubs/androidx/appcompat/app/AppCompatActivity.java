/*
 * Stand-in for androidx.appcompat's AppCompatActivity. The real library is served only as AARs
 * that Maven puts on no class path; BluetoothActivity and WifiActivity use it as a plain Activity.
 */
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
