/*
 * Runs a two-device caro game over Bluetooth: onCreate builds the board, the win checker, a timer
 * label and a BluetoothService whose events all come back through mmHandler on the UI thread. The
 * handler applies incoming moves, readiness signals, connection errors, connection progress and
 * timer expiry to the board and the timer. The static flags THIS_DEVICE_READY and
 * REMOTE_DEVICE_READY gate every timer restart after a round ends, so play resumes only once both
 * sides have confirmed. The options menu either picks a device to connect to, with the result
 * handled in onActivityResult, or makes this device discoverable.
 */
package sky.com.carogame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Vector;

import sky.com.carogame.algorithm.Algorithms;
import sky.com.carogame.board.BluetoothBoard;
import sky.com.carogame.board.Cell;
import sky.com.carogame.service.BluetoothService;
import sky.com.carogame.timer.GameTime;

public class BluetoothActivity extends AppCompatActivity {

    // Message types sent from the
    // BluetoothService Handler
    public static final int INPUT_MESSAGE = 0;
    /**
     * Values of Message.what that mmHandler switches on; GameTime.TIMER_MESSAGE is the fourth case
     * it handles.
     */
    public static final int OUTPUT_MESSAGE = 1;
    public static final int PROCCESS_MESSAGE_ID = 3;
    public static final int ERROR_MESSAGE = 6;

    /**
     * Bundle keys checked on ERROR_MESSAGE; whichever one is present supplies the text shown in
     * the toast.
     */
    public static String LOST_CONNECTION_MESSAGE = "LostConnection";
    public static String CONNECT_ERROR_MESSANGE = "ConnectError";

    public static final String PROCCESS = "proccess";
    /**
     * True when this device must move next; an incoming move sets it, and notifyTimeOff reads it
     * to decide who lost on timeout.
     */
    public static boolean MY_TURN = false;
    // Intent request codes
    public static final int REQUEST_CONNECT_DEVICE = 1;
    public static final int REQUEST_ENABLE_BT = 2;

    BluetoothService mBluetoothService = null;
    // Local Bluetooth adapter
    BluetoothAdapter mBluetoothAdapter;

    public static GameTime timer;

    /**
     * These static flags outlive the activity, which is why onDestroy resets them.
     */
    public static boolean THIS_DEVICE_READY = false;
    public static boolean REMOTE_DEVICE_READY = false;

    public static boolean isServer = true;

    BluetoothBoard board;
    Algorithms algorithm;
    TextView tvTime;

    String message = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Display display = getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mBluetoothService = new BluetoothService(this, mmHandler);
        mBluetoothService.start();

        board = new BluetoothBoard(this, mBluetoothService);

        // Integer division fits the board to the screen width, e.g. a 1080-pixel screen with a
        // board width of 15 gives 72-pixel cells; leftover pixels stay unused.
        board.cell_size = screenWidth / board.BOARD_WIDTH;

        algorithm = new Algorithms(board);

        // Starts unset so the first incoming move decides the turn.
        MY_TURN = false;

        tvTime = new TextView(this);
        tvTime.setTextColor(Color.BLUE);
        tvTime.setText("Time: 0");
        RelativeLayout layout = new RelativeLayout(this);
        RelativeLayout.LayoutParams timerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        timerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        timerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layout.addView(board);
        layout.addView(tvTime, timerParams);
        setContentView(layout);
        // Created last because it writes to tvTime and posts expiry to mmHandler, both of which
        // must exist first.
        timer = new GameTime(GameTime.TOTAL_TIME, GameTime.COUNTDOWN_TIME, tvTime, mmHandler);
    }

    /**
     * Returns the position of the first ':' or -1, e.g. "7:12" gives 1.
     */
    public int index(String str) {
        char[] ch = str.toCharArray();
        for (int i = 0; i < ch.length; i++) {
            if (ch[i] == ':') {
                return i;
            }
        }
        return -1;
    }

    /**
     * Parses a "row:col" move from the opponent, e.g. "7:12" gives row 7, column 12. Text without
     * ':' is ignored, and a non-numeric part makes Integer.parseInt throw NumberFormatException.
     */
    public void getCoordinate(String str) {
        int rowCell = -1;
        int colCell = -1;
        int idx = index(str);

        if (idx != -1) {
            rowCell = Integer.parseInt(str.substring(0, idx));
            colCell = Integer.parseInt(str.substring(idx + 1));
        }

        // A negative row or column also skips the move, since -1 marks "not parsed".
        if (rowCell != -1 && colCell != -1) {
            Cell lastPlay = new Cell(rowCell, colCell);
            board.historyMove.add(lastPlay);
            board.reInitManageCell(lastPlay);

            // The move just received is the opponent's, so a win here means this player lost. Both
            // ready flags are cleared so the timer stays stopped until each side confirms through
            // the dialog.
            if (algorithm.isWin(lastPlay)) {
                timer.cancel();
                board.historyMove = new Vector<>();
                THIS_DEVICE_READY = false;
                REMOTE_DEVICE_READY = false;
                notifyClose();
            } else {
                // Cancel before start resets the countdown for the next turn instead of leaving
                // the old one running.
                timer.cancel();
                timer.start();
            }

            board.invalidate();
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CONNECT_DEVICE && resultCode == Activity.RESULT_OK) {
            // The DEVICE_NAME extra carries the device address passed to getRemoteDevice; the
            // branch runs only when device selection returned RESULT_OK.
            String address = data.getStringExtra(BluetoothDeviceListActivity.DEVICE_NAME).toString();
            BluetoothDevice remoteDevice = mBluetoothAdapter.getRemoteDevice(address);
            mBluetoothService.connect(remoteDevice);
            Toast.makeText(getApplicationContext(), String.format(getString(R.string.request_connection), address), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Non-cancelable, so the player must press continue. That sends "Ready" to the peer, marks
     * this side ready, restarts the timer only if the peer already confirmed, and resets the board
     * to 15 by 15 before redrawing.
     */
    private void notifyClose() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(Html.fromHtml(getString(R.string.lose_msg)));
        builder.setPositiveButton(getString(R.string.continue_), new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                mBluetoothService.write("Ready");
                THIS_DEVICE_READY = true;
                if (REMOTE_DEVICE_READY) {
                    timer.cancel();
                    timer.start();
                }
                board.historyMove = new Vector<>();
                // The size is reset before initManageCell so the cell table is rebuilt for the 15
                // by 15 board.
                board.BOARD_WIDTH = 15;
                board.BOARD_HEIGHT = 15;
                board.initManageCell();
                board.invalidate();
            }
        });
        builder.show();
    }

    /**
     * When time expires while MY_TURN is true, this player was the one to move and loses;
     * otherwise the opponent timed out.
     */
    private void notifyTimeOff() {
        AlertDialog.Builder builder = new AlertDialog.Builder(board.getContext());

        if (MY_TURN) {
            builder.setMessage(BluetoothActivity.this.getString(R.string.time_loser_msg));
        } else {
            builder.setMessage(BluetoothActivity.this.getString(R.string.time_win_msg));
        }

        builder.setCancelable(false);
        builder.setPositiveButton(BluetoothActivity.this.getString(R.string.continue_), new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                THIS_DEVICE_READY = true;
                mBluetoothService.write("Ready");
                if (REMOTE_DEVICE_READY) {
                    timer.cancel();
                    timer.start();
                }
            }
        });
        builder.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_bluetooth, menu);
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The timer is cancelled before the service stops so no expiry message reaches a handler
        // whose activity is gone.
        timer.cancel();
        MY_TURN = false;
        THIS_DEVICE_READY = false;
        REMOTE_DEVICE_READY = false;
        // Static state would otherwise carry over into the next game activity.
        isServer = false;
        // Stop the Bluetooth session.
        if (mBluetoothService != null) {
            mBluetoothService.stop();
            mBluetoothService = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.mnconnect:
                Intent serverIntent = new Intent(getBaseContext(), BluetoothDeviceListActivity.class);
                startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
                return true;
            case R.id.mndisco:
                Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
                // Asks the system to keep the device discoverable for 300 seconds so a peer can
                // find it.
                discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
                startActivity(discoverableIntent);
                return true;
        }
        return false;
    }

    @SuppressLint("HandlerLeak") private Handler mmHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INPUT_MESSAGE:
                    Bundle bundleInput = msg.getData();
                    if (bundleInput.containsKey("Coordinate:")) {
                        message = msg.getData().get("Coordinate:").toString();
                        // Drops the first 11 characters, the length of the "Coordinate:" key,
                        // leaving the row:col text for getCoordinate.
                        message = message.substring(11);
                        // Set before getCoordinate because the opponent has just moved, making it
                        // this player's turn.
                        MY_TURN = true;
                        getCoordinate(message);
                    }
                    if (bundleInput.containsKey("Ready")) {
                        Toast.makeText(getApplicationContext(), BluetoothActivity.this.getString(R.string.device_already), Toast.LENGTH_SHORT).show();
                        REMOTE_DEVICE_READY = true;
                        // The timer starts only when both sides are ready, whichever of the two
                        // Ready signals arrives last.
                        if (THIS_DEVICE_READY) {
                            timer.cancel();
                            timer.start();
                        }
                    }
                    break;
                case ERROR_MESSAGE:
                    Bundle bundleError = msg.getData();
                    if (bundleError.containsKey(BluetoothActivity.LOST_CONNECTION_MESSAGE)) {
                        message = msg.getData().getString(BluetoothActivity.LOST_CONNECTION_MESSAGE);
                        Toast.makeText(getApplicationContext(), "" + message, Toast.LENGTH_SHORT).show();
                    } else if (bundleError.containsKey(BluetoothActivity.CONNECT_ERROR_MESSANGE)) {
                        message = msg.getData().getString(BluetoothActivity.CONNECT_ERROR_MESSANGE);
                        Toast.makeText(getApplicationContext(), "" + message, Toast.LENGTH_SHORT).show();
                    }
                    // Any connection error stops the countdown so no timeout dialog appears for a
                    // game that can no longer continue.
                    timer.cancel();
                    break;
                case PROCCESS_MESSAGE_ID:
                    Bundle bundleProcess = msg.getData();
                    if (bundleProcess.containsKey(BluetoothActivity.PROCCESS)) {
                        message = msg.getData().getString(BluetoothActivity.PROCCESS);
                        Toast.makeText(getApplicationContext(), "" + message, Toast.LENGTH_SHORT).show();
                        // Only the connected state resets the board and starts play with both sides
                        // ready; other progress messages just show the toast.
                        if (mBluetoothService.getState() == BluetoothService.CONNECTED_STATE) {
                            THIS_DEVICE_READY = true;
                            REMOTE_DEVICE_READY = true;
                            board.historyMove.removeAllElements();
                            board.invalidate();
                            timer.cancel();
                            timer.start();
                        }
                    }
                    break;
                case GameTime.TIMER_MESSAGE:
                    // Time ran out
                    timer.cancel();
                    // Clearing both flags means the timer restarts only after each side confirms
                    // through the timeout dialog and a "Ready" message.
                    THIS_DEVICE_READY = false;
                    REMOTE_DEVICE_READY = false;
                    notifyTimeOff();
                    board.historyMove = new Vector<>();
                    // The board is reset after the dialog is built, so the next round starts on a
                    // fresh 15 by 15 grid whichever side lost.
                    board.BOARD_WIDTH = 15;
                    board.BOARD_HEIGHT = 15;
                    board.initManageCell();
                    board.invalidate();
                    break;
            }
        }
    };

}
