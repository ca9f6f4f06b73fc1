/*
 * Checks that each image control and menu item of the main screen starts the screen it belongs to,
 * and that the Bluetooth control first asks to switch the adapter on when it is off and opens the
 * Bluetooth game only once it is on.
 */
package sky.com.carogame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CaroMainActivityTest {

    /**
     * Clicks the view and returns the class named by the started intent, or its action when it
     * names no component, as with the system's enable request.
     */
    private String opened(Activity main, int id) {
        main.findViewById(id).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        return next.getComponent() != null ? next.getComponent().getClassName() : next.getAction();
    }

    @Test
    public void eachControlOpensItsGame() {
        Activity main = Robolectric.setupActivity(CaroMainActivity.class);
        assertEquals(PhoneActivity.class.getName(), opened(main, R.id.imv1Player));
        assertEquals(HumanActivity.class.getName(), opened(main, R.id.imv2Player));
        assertEquals(WifiActivity.class.getName(), opened(main, R.id.imvViaWifi));

        // With the adapter off, the Bluetooth control starts the enable request instead of the
        // game screen.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, opened(main, R.id.imvViaBluetooth));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        assertEquals(BluetoothActivity.class.getName(), opened(main, R.id.imvViaBluetooth));

        shadowOf(main).clickMenuItem(R.id.mnOnline);
        assertEquals(OnlineActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.mnAbout);
        assertEquals(AboutMeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
