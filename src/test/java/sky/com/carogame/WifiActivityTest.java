/*
 * Tests the Wi-Fi game, which exchanges plain UTF-8 datagrams on UDP port 6012: a "Request"
 * answered from a dialog, a move in "Coordinate:row:column" form, the connection screen sending a
 * request, the limits of coordinate parsing, the "Ready" handshake after a loss, and a second tap
 * during a send. Other devices are played by sockets on this machine, and Linux's socket tables
 * show when the activity's receiver is bound. Several tests swap the app's WifiSender for one that
 * records or holds messages. The activity's static flags carry the shared game state.
 */
package sky.com.carogame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import sky.com.carogame.board.Cell;
import sky.com.carogame.board.WifiBoard;
import sky.com.carogame.service.WifiSender;

@RunWith(RobolectricTestRunner.class)
public class WifiActivityTest {
    /**
     * The game's UDP port, on which the activity listens and to which messages are sent.
     */
    private static final int PORT = 6012;

    /** Whether a UDP socket of this machine is bound to the game's port (Linux's socket tables). */
    private static boolean listening() {
        try {
            // The tables list each local address as hex address, colon, four upper-case hex digits
            // of the port; 6012 becomes ":177C ", and the trailing space ends the match at the
            // port.
            String port = String.format(":%04X ", PORT);
            return Files.readString(Paths.get("/proc/net/udp")).contains(port)
                    || Files.readString(Paths.get("/proc/net/udp6")).contains(port);
        } catch (Exception e) {
            // Where the tables cannot be read, this stays false and the waits on it fail after
            // five seconds.
            return false;
        }
    }

    /** What a second device sends, from another socket of this machine. */
    private static void send(String text) throws Exception {
        // An unbound socket sends from a port of its own, as a second device would.
        try (DatagramSocket peer = new DatagramSocket()) {
            byte[] data = text.getBytes(StandardCharsets.UTF_8);
            peer.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), PORT));
        }
    }

    @Test
    public void aRequestIsAcceptedAndTheOtherDevicesMoveIsPlaced() throws Exception {
        ActivityController<WifiActivity> controller = Robolectric.buildActivity(WifiActivity.class).setup();
        WifiActivity activity = controller.get();
        // Sending before the receiver is bound would lose the datagram.
        Play.await(WifiActivityTest::listening);

        // A "Request" opens a dialog; accepting it starts play with this side to move and records
        // the sender's address.
        send("Request");
        Play.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        Play.answer(DialogInterface.BUTTON_POSITIVE);
        Play.await(() -> WifiActivity.MY_TURN && WifiActivity.PLAYING);
        assertEquals("127.0.0.1", WifiActivity.DEVICE_ADDRESS);

        // The other device's move is placed at row 7, column 8.
        send("Coordinate:7:8");
        Play.await(() -> activity.board.historyMove.size() == 1);
        assertTrue(activity.board.historyMove.get(0).equals(new Cell(7, 8)));
        controller.pause().stop().destroy();
    }

    @Test
    public void theConnectionScreenSendsARequestToTheAddress() throws Exception {
        WifiConnectionActivity activity = Robolectric.setupActivity(WifiConnectionActivity.class);
        activity.findViewById(R.id.btnConnect).performClick();
        // An empty address gives this toast and leaves the screen open.
        assertEquals("Phải nhập địa chỉ IP vào", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // An address typed with the port is no address.
        ((EditText) activity.findViewById(R.id.edtip)).setText("127.0.0.1:6012");
        activity.findViewById(R.id.btnConnect).performClick();
        // Sending to the address fails, the error is shown as a toast, and the screen stays open.
        Play.await(() -> ShadowToast.getTextOfLatestToast().startsWith("Error: "));
        assertFalse(activity.isFinishing());

        // Binding the game's port here plays the other device receiving the request.
        try (DatagramSocket otherDevice = new DatagramSocket(PORT)) {
            otherDevice.setSoTimeout(5000);
            ((EditText) activity.findViewById(R.id.edtip)).setText("127.0.0.1");
            activity.findViewById(R.id.btnConnect).performClick();
            DatagramPacket packet = new DatagramPacket(new byte[100], 100);
            otherDevice.receive(packet);
            assertEquals("Request", new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
        }
        // Once the request is sent, the screen finishes with RESULT_OK.
        Play.await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void getCoordinateIgnoresTextWithoutAColonNonNumbersAndCellsOffTheBoard() {
        ActivityController<WifiActivity> controller = Robolectric.buildActivity(WifiActivity.class).setup();
        WifiActivity activity = controller.get();
        // On the empty board each of these is rejected: no colon, a non-number, a negative row,
        // and a row or column of 15.
        for (String bad : new String[] {"78", "a:8", "7:b", "-1:3", "15:3", "3:15"})
            activity.getCoordinate(bad);
        assertEquals(0, activity.board.historyMove.size());
        activity.getCoordinate("7:12"); // near the right edge: 15 rows by 18 columns
        activity.getCoordinate("15:7");
        activity.getCoordinate("7:17");
        // Of the last three calls, 15:7 is rejected for its row, so 7:12 and 7:17 are placed, 7:17
        // second.
        assertEquals(2, activity.board.historyMove.size());
        assertTrue(activity.board.historyMove.get(1).equals(new Cell(7, 17)));
        controller.pause().stop().destroy();
    }

    @Test
    public void afterALossContinuingStartsTheClockWhenTheOtherDeviceIsReady() throws Exception {
        ActivityController<WifiActivity> controller = Robolectric.buildActivity(WifiActivity.class).setup();
        WifiActivity activity = controller.get();
        // A thread-safe list, since the send may be made from a thread other than the test's.
        List<String> sent = new CopyOnWriteArrayList<>();
        // The other device: on loopback this side would otherwise receive its own "Ready".
        activity.sender = new WifiSender(null) {
            @Override
            public boolean sendData(String address, String message) {
                // The add always returns true, so each send reports success.
                return sent.add(message);
            }
        };
        Play.await(WifiActivityTest::listening);
        // Rows 5 to 8 go alternately to column 7 and column 9; the first mover's 9:7 completes
        // five in column 7, and this side is told it has lost.
        for (int i = 0; i < 4; i++) {
            activity.getCoordinate((5 + i) + ":7");
            activity.getCoordinate((5 + i) + ":9");
        }
        activity.getCoordinate("9:7");
        assertEquals("Bạn đã thua ", Play.dialogMessage());

        // The other device's "Ready" arrives while the loss dialog is still open.
        send("Ready");
        Play.await(() -> WifiActivity.REMOTE_DEVICE_READY);
        // Answering to continue sends this side's own "Ready"; with both ready the clock starts.
        Play.answer(DialogInterface.BUTTON_POSITIVE);
        Play.await(() -> sent.contains("Ready"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Five seconds on, the clock reads 55, so it counts down from 60.
        assertEquals("Time: 55", activity.tvTime.getText().toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void aSecondTapWhileTheMoveIsBeingSentIsNotTaken() throws Exception {
        ActivityController<WifiActivity> controller = Robolectric.buildActivity(WifiActivity.class).setup();
        WifiActivity activity = controller.get();
        // The latch holds the first send open until the second tap has been made.
        CountDownLatch sent = new CountDownLatch(1);
        // Reflection puts the blocking sender into the board's private field.
        Field sender = WifiBoard.class.getDeclaredField("sender");
        sender.setAccessible(true);
        sender.set(activity.board, new WifiSender(null) {
            @Override
            public boolean sendData(String address, String message) {
                try {
                    // Returns true once released, or false after five seconds with no release.
                    return sent.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    return false;
                }
            }
        });
        // The turn is given to this side directly, with no connection.
        WifiActivity.MY_TURN = true;
        Play.tap(activity.board, 7, 7);
        Play.tap(activity.board, 8, 8);
        // Releasing the latch lets the held send finish; only the first tap is in the history.
        sent.countDown();
        assertEquals(1, activity.board.historyMove.size());
        controller.pause().stop().destroy();
    }
}
