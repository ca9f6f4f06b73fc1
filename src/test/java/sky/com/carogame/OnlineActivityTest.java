/*
 * Exercises online play against a real GameServer on the local machine, with a raw socket acting
 * as a second player who speaks the server's "//"-separated UTF protocol. The sign-in and register
 * screens hand their input back as "address//name//password" with result codes 7 and 10; code 6
 * from the sign-in request also registers. Every server answer reaches the screen as a toast,
 * which the test waits for and then clears. Two smaller tests check that both input screens need
 * all three fields, and that the line reader sends a message and stops when the far end closes.
 */
package sky.com.carogame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import sky.com.carogame.board.Cell;
import sky.com.carogame.service.InputThread;
import sky.com.carogame.service.OnlineService;

@RunWith(RobolectricTestRunner.class)
public class OnlineActivityTest {

    private static Intent extra(String key, String value) {
        return new Intent().putExtra(key, value);
    }

    /** The screen's answer as the app hands it on: the toast it shows, once it has come. */
    private static void awaitToast(String text) throws InterruptedException {
        Play.await(() -> ShadowToast.showedToast(text));
        // Clearing the toasts keeps a later wait for the same text from matching this one.
        ShadowToast.reset();
    }

    /** The toast of an answer after which the app closes its connection, and that connection's end. */
    private static void awaitToastAndClose(OnlineActivity activity, String text) throws Exception {
        awaitToast(text);
        // A person takes seconds to type again; the test waits for the closed connection's reader.
        ((Thread) Play.field(activity.onlineService, "inputThread")).join(5000);
    }

    @Test
    public void signInInviteAndPlayThroughTheServer() throws Exception {
        GameServer server = new GameServer(80);
        server.start();
        // Setup opens the sign-in screen straight away; its request is reused for each result
        // handed back below.
        ActivityController<OnlineActivity> controller = Robolectric.buildActivity(OnlineActivity.class).setup();
        OnlineActivity activity = controller.get();
        Intent signin = shadowOf(activity).getNextStartedActivity();
        assertEquals(SigninActivity.class.getName(), signin.getComponent().getClassName());
        // This socket becomes the second player, bob, once he signs in further on.
        try (Socket socket = new Socket("127.0.0.1", 80)) {
            // Result code 6 with a REGISTER extra makes the screen register the name with the
            // server at that address.
            shadowOf(activity).receiveResult(signin, 6, extra("REGISTER", "127.0.0.1//alice//pw"));
            awaitToastAndClose(activity, "Register Success");

            // The name is taken: the register screen opens again, and its second try reaches the server.
            shadowOf(activity).receiveResult(signin, 6, extra("REGISTER", "127.0.0.1//alice//pw"));
            awaitToastAndClose(activity, "Register Fail. Try again");
            // A failed registration opens the register screen, whose result comes back with code
            // 10.
            Intent again = shadowOf(activity).getNextStartedActivity();
            assertEquals(RegisterActivity.class.getName(), again.getComponent().getClassName());
            shadowOf(activity).receiveResult(again, 10, extra("REGISTER", "127.0.0.1//bob//secret"));
            awaitToastAndClose(activity, "Register Success");

            // A wrong password fails; the right one signs alice in and keeps the connection open.
            shadowOf(activity).receiveResult(signin, 7, extra(SigninActivity.DATA, "127.0.0.1//alice//wrong"));
            awaitToastAndClose(activity, "Login fail. Let you try again");
            shadowOf(activity).receiveResult(signin, 7, extra(SigninActivity.DATA, "127.0.0.1//alice//pw"));
            awaitToast("login successfully");

            // Bob, on another device, signs in with the name registered by the second try.
            socket.setSoTimeout(5000);
            DataInputStream fromServer = new DataInputStream(socket.getInputStream());
            DataOutputStream toServer = new DataOutputStream(socket.getOutputStream());
            toServer.writeUTF("LOGIN//bob//secret");
            assertEquals("LOGIN//SUCCESS", fromServer.readUTF());
            // After bob's login succeeds, the server tells him that alice is online.
            assertEquals("PLAYER//ONLINE//alice", fromServer.readUTF());
            // The app's static player list is filled from the server's notice that bob has come
            // online.
            Play.await(() -> OnlineActivity.playerList.contains("bob"));

            shadowOf(activity).clickMenuItem(R.id.mnGetList);
            Intent listRequest = shadowOf(activity).getNextStartedActivity();
            PlayerListActivity list = Robolectric.buildActivity(PlayerListActivity.class, listRequest).setup().get();
            ListView players = list.findViewById(R.id.lvPlayerList);
            players.performItemClick(null, 0, 0);
            shadowOf(activity).receiveResult(listRequest, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
            // Choosing bob from the list and handing that choice back makes the app invite him,
            // and the server passes the invitation on as CONTESTANT//alice.
            assertEquals("CONTESTANT//alice", fromServer.readUTF());

            toServer.writeUTF("REPLY//ACCEPT//alice");
            awaitToast(" have accepted your request");
            // Once bob accepts, alice does not move first.
            assertFalse(OnlineService.myTurn);
            // Bob's move carries alice's name and the row and column; it is placed at 7,7 and
            // gives alice the turn.
            toServer.writeUTF("COORDINATE//alice//7//7");
            Play.await(() -> activity.onlineBoard.historyMove.size() == 1);
            assertTrue(activity.onlineBoard.historyMove.get(0).equals(new Cell(7, 7)));
            assertTrue(OnlineService.myTurn);

            Play.tap(activity.onlineBoard, 8, 8);
            // Alice's tap reaches bob as COORDINATE with only the row and column.
            assertEquals("COORDINATE//8//8", fromServer.readUTF());
        } finally {
            // The activity is torn down and the server closed even when an assertion fails, so
            // neither outlives the test.
            controller.pause().stop().destroy();
            server.close();
        }
    }

    /**
     * Writes each value into the EditText of the matching id, in order.
     */
    private static void fill(Activity screen, int[] fields, String... values) {
        for (int i = 0; i < fields.length; i++)
            ((EditText) screen.findViewById(fields[i])).setText(values[i]);
    }

    @Test
    public void signInAndRegisterScreensNeedEveryField() {
        int[] signinFields = {R.id.edIPServer, R.id.edUsername, R.id.edPassword};
        SigninActivity signin = Robolectric.setupActivity(SigninActivity.class);
        // An empty password keeps the sign-in screen open.
        fill(signin, signinFields, "127.0.0.1", "alice", "");
        signin.findViewById(R.id.btSignin).performClick();
        assertFalse(signin.isFinishing());
        fill(signin, signinFields, "127.0.0.1", "alice", "pw");
        signin.findViewById(R.id.btSignin).performClick();
        // With all fields filled, the screen finishes with code 7 and the fields joined by "//".
        assertEquals(7, shadowOf(signin).getResultCode());
        assertEquals("127.0.0.1//alice//pw", shadowOf(signin).getResultIntent().getStringExtra(SigninActivity.DATA));

        int[] registerFields = {R.id.edRIPServer, R.id.edRName, R.id.edRPass};
        RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
        fill(register, registerFields, "", "bob", "pw");
        register.findViewById(R.id.btRegister).performClick();
        assertFalse(register.isFinishing());
        // The clear button empties the fields.
        register.findViewById(R.id.btClear).performClick();
        assertEquals("", ((EditText) register.findViewById(R.id.edRName)).getText().toString());
        fill(register, registerFields, "127.0.0.1", "bob", "pw");
        register.findViewById(R.id.btRegister).performClick();
        assertEquals(10, shadowOf(register).getResultCode());
        assertEquals("127.0.0.1//bob//pw", shadowOf(register).getResultIntent().getStringExtra("REGISTER"));
    }

    @Test
    public void theLineReaderSendsAndEndsWhenTheServerCloses() throws Exception {
        // Port 0 lets the system choose a free port; the client socket and the accepted peer are
        // its two ends.
        try (ServerSocket server = new ServerSocket(0);
                Socket socket = new Socket("127.0.0.1", server.getLocalPort());
                Socket peer = server.accept()) {
            InputThread reader = new InputThread(socket, new Handler(Looper.getMainLooper()));
            reader.start();
            reader.sendData("hello");
            assertEquals("hello", new DataInputStream(peer.getInputStream()).readUTF());
            // Closing the peer ends the reader's loop; the join waits at most five seconds before
            // checking that the thread has stopped.
            peer.close();
            reader.join(5000);
            assertFalse(reader.isAlive());
        }
    }
}
