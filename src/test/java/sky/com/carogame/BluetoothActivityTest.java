/*
 * Runs the Bluetooth game screen under Robolectric with the default adapter's shadow switched on,
 * and checks four cases: a peer connecting to the listening socket, choosing a bonded device from
 * the device list screen, parsing a received coordinate, and a move that cannot be sent. Moves
 * travel as "coordinate:row:column" strings written with writeUTF and read with readUTF over the
 * shadow socket's streams. The activity's static MY_TURN, THIS_DEVICE_READY and
 * REMOTE_DEVICE_READY flags are shared by every test, so each test relies on the teardown to leave
 * them as the next one expects.
 */
package sky.com.carogame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.widget.ListView;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import sky.com.carogame.board.Cell;
import sky.com.carogame.service.BluetoothService;

@RunWith(RobolectricTestRunner.class)
public class BluetoothActivityTest {
    private BluetoothAdapter adapter;
    private ActivityController<BluetoothActivity> controller;
    private BluetoothActivity activity;

    @Before
    public void startWithTheAdapterOn() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is switched on before the activity is built, because setup runs its creation
        // and resume against the adapter's state at that moment.
        shadowOf(adapter).setEnabled(true);
        controller = Robolectric.buildActivity(BluetoothActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void leave() {
        controller.pause().stop().destroy(); // resets the static turn and ready flags
    }

    @Test
    public void aPeerConnectsAndTheyExchangeMoves() throws Exception {
        BluetoothService service = activity.mBluetoothService;
        Play.await(() -> service.getState() == BluetoothService.ACCEPT_STATE);
        // Reflection reaches the accept thread's private server socket, so its shadow can report
        // an incoming connection; this is read only after the service has reported ACCEPT_STATE.
        BluetoothServerSocket server = (BluetoothServerSocket) Play.field(Play.field(service, "acceptThread"), "mmServerSocket");
        // The returned socket is the accepted connection; its shadow gives the test the peer's
        // side of both streams.
        BluetoothSocket socket = shadowOf(server).deviceConnected(adapter.getRemoteDevice("00:11:22:33:44:55"));
        Play.await(() -> BluetoothActivity.THIS_DEVICE_READY && BluetoothActivity.REMOTE_DEVICE_READY);
        // The side that accepted the connection moves first once both devices are ready.
        assertTrue(BluetoothActivity.MY_TURN);

        Play.tap(activity.board, 7, 7);
        // The tap is written with writeUTF, so readUTF on the output sink gives back the exact
        // message, and the turn passes to the peer.
        assertEquals("coordinate:7:7", new DataInputStream(shadowOf(socket).getOutputStreamSink()).readUTF());
        assertFalse(BluetoothActivity.MY_TURN);

        // The peer's reply is written in the same format into the input feeder; the activity then
        // places it as the second move and hands the turn back.
        new DataOutputStream(shadowOf(socket).getInputStreamFeeder()).writeUTF("coordinate:8:8");
        Play.await(() -> activity.board.historyMove.size() == 2);
        assertTrue(activity.board.historyMove.get(1).equals(new Cell(8, 8)));
        assertTrue(BluetoothActivity.MY_TURN);
    }

    @Test
    public void theDeviceListReturnsABondedDeviceAndTheActivityConnectsToIt() throws Exception {
        BluetoothDevice peer = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(peer).setName("Peer");
        shadowOf(adapter).setBondedDevices(Collections.singleton(peer));

        shadowOf(activity).clickMenuItem(R.id.mnconnect);
        Intent request = shadowOf(activity).getNextStartedActivity();
        ActivityController<BluetoothDeviceListActivity> list =
                Robolectric.buildActivity(BluetoothDeviceListActivity.class, request).setup();
        ListView devices = list.get().findViewById(R.id.lvdevice);
        // Each list item is the device name, a newline, then its address.
        assertEquals("Peer\n00:11:22:33:44:55", devices.getAdapter().getItem(0));
        devices.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(list.get()).getResultCode());

        // The list screen's result intent is passed back by hand, as the activity would receive it
        // when that screen closes.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(list.get()).getResultIntent());
        Play.await(() -> activity.mBluetoothService.getState() == BluetoothService.CONNECTED_STATE);
        Play.await(() -> BluetoothActivity.THIS_DEVICE_READY);
        // The side that started the connection does not move first.
        assertFalse(BluetoothActivity.MY_TURN);
    }

    @Test
    public void getCoordinatePlacesRowColonColumnAndIgnoresTextWithoutAColon() {
        // "6:9" is read as row 6 and column 9; "69" has no colon, so nothing is placed and the
        // history stays at one move.
        activity.getCoordinate("6:9");
        assertEquals(1, activity.board.historyMove.size());
        assertTrue(activity.board.historyMove.get(0).equals(new Cell(6, 9)));
        activity.getCoordinate("69");
        assertEquals(1, activity.board.historyMove.size());
    }

    @Test
    public void aMoveThatCannotBeSentIsTakenBack() {
        // The flags are set by hand with no connection open, so the tap is accepted but cannot be
        // sent: the app shows reset_connection, removes the move and leaves the turn with this
        // device.
        BluetoothActivity.MY_TURN = BluetoothActivity.THIS_DEVICE_READY = BluetoothActivity.REMOTE_DEVICE_READY = true;
        Play.tap(activity.board, 7, 7);
        assertEquals(activity.getString(R.string.reset_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(0, activity.board.historyMove.size());
        assertTrue(BluetoothActivity.MY_TURN);
    }
}
