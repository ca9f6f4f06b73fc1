/*
 * Shows the about screen from the aboutme layout and then sets the window to full screen, which
 * hides the status bar while it is open.
 */
package sky.com.carogame;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

public class AboutMeActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.aboutme);

        // Full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

}
