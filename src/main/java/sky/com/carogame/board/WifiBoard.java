/*
 * Plays the local side of a game over Wi-Fi. A tap places a stone only when WifiActivity says it
 * is this device's turn and both devices are ready. The move is then sent to
 * WifiActivity.DEVICE_ADDRESS on a background thread, and the shared timer restarts. A local win
 * clears both ready flags, which blocks further moves. The win dialog marks this device ready
 * again, tells the peer, and resets to an empty 15 by 15 board.
 */
package sky.com.carogame.board;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.Toast;

import java.util.Vector;

import sky.com.carogame.R;
import sky.com.carogame.WifiActivity;
import sky.com.carogame.algorithm.Algorithms;
import sky.com.carogame.service.WifiSender;

public class WifiBoard extends BaseBoard {

    Handler mmHandler;
    WifiSender sender = new WifiSender(mmHandler);

    public WifiBoard(Context context) {
        super(context);
        algorithms = new Algorithms(this);

    }


    @Override
    public void actionDown(MotionEvent event) {
        super.actionDown(event);
        // Every touch-down also sends a fixed packet on a new thread; the context is read first
        // into a final local so the inner class can use it.
        final Context context = getContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                sender.sendPacket(context, "abcd");

            }
        }).start();
    }

    @Override
    public void actionUp(MotionEvent event) {
        super.actionUp(event);

        if (!move) {

            current_cell = new Cell(current_position_x, current_position_y);

            // All three static flags must be true; otherwise the tap only shows a toast.
            if (WifiActivity.MY_TURN && WifiActivity.THIS_DEVICE_READY && WifiActivity.REMOTE_DEVICE_READY) {
                if (containManageCell(current_cell) && !containHistoryMove(current_cell)) {
                    soundService.playSound_Move();
                    historyMove.add(current_cell);

                    // Fields are separated by colons, e.g. row 4 and column 7 give Coordinate:4:7.
                    String msg = "Coordinate" + ":" + current_cell.getRow() + ":" + current_cell.getColumn();
                    // The turn passes at once, so a second tap during the send is not taken.
                    WifiActivity.MY_TURN = false;
                    // The send runs on its own thread, which keeps the network call off the UI
                    // thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            sender.sendData(WifiActivity.DEVICE_ADDRESS, msg);
                        }
                    }).start();
                    // Cancel followed by start restarts the shared timer for the opponent's turn.
                    WifiActivity.timer.cancel();
                    WifiActivity.timer.start();

                    // Margin of 3 cells: a move in row 2 lowers position_x by one cell_size before
                    // reInitManageCell gets the cell.
                    if (current_cell.getRow() < 3)
                        position_x -= cell_size * (3 - current_cell.getRow());
                    if (current_cell.getColumn() < 3)
                        position_y -= cell_size * (3 - current_cell.getColumn());

                    reInitManageCell(current_cell);

                    // On a win the history is cleared at once, before the dialog appears, and the
                    // timer is cancelled.
                    if (historyMove.size() > 5 && algorithms.isWin(current_cell)) {
                        historyMove = new Vector<>();
                        WifiActivity.timer.cancel();
                        WifiActivity.THIS_DEVICE_READY = false;
                        WifiActivity.REMOTE_DEVICE_READY = false;
                        WifiActivity.timer.cancel();
                        notifyWin();
                        soundService.playSound_Win();
                    }

                }

            } else {
                Toast.makeText(getContext(),
                        getContext().getString(R.string.do_not_your_turn),
                        Toast.LENGTH_SHORT).show();

            }


        } else {

            move = false;

        }


    }

    private void notifyWin() {
        AlertDialog.Builder mybuilder = new AlertDialog.Builder(getContext());
        mybuilder.setMessage(getContext().getString(R.string.congratulation_you_win));
        mybuilder.setCancelable(false);
        mybuilder.setPositiveButton(getContext().getString(R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        WifiActivity.THIS_DEVICE_READY = true;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                sender.sendData(WifiActivity.DEVICE_ADDRESS, "Ready");
                            }
                        }).start();

                        BOARD_WIDTH = 15;
                        BOARD_HEIGHT = 15;

                        initManageCell();
                        invalidate();

                        // The timer restarts only if the peer is already ready; otherwise it is
                        // left stopped here.
                        if (WifiActivity.REMOTE_DEVICE_READY) {
                            WifiActivity.timer.cancel();
                            WifiActivity.timer.start();
                        }

                    }
                });

        mybuilder.show();

    }

}
