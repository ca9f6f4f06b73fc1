/*
 * Board for a game between two devices, where a tap places this device's move, sends it to the
 * other device and checks for a win. actionUp acts only on taps, and only while
 * BluetoothActivity's static MY_TURN, THIS_DEVICE_READY and REMOTE_DEVICE_READY flags are all
 * true. It then adds the move, writes it through BluetoothService, hands over the turn, grows the
 * board and calls isWin. A win clears the moves and both ready flags, and the notifyWin dialog
 * marks this device ready again and resets the board.
 */
package sky.com.carogame.board;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.widget.Toast;

import java.util.Vector;

import sky.com.carogame.BluetoothActivity;
import sky.com.carogame.R;
import sky.com.carogame.algorithm.Algorithms;
import sky.com.carogame.service.BluetoothService;

public class BluetoothBoard extends BaseBoard {
    BluetoothService mBluetoothService;

    public BluetoothBoard(Context context, BluetoothService mBluetoothService) {
        super(context);
        this.mBluetoothService = mBluetoothService;
        // Algorithms is built on this board; actionUp calls its isWin with the newest move.
        algorithms = new Algorithms(BluetoothBoard.this);
    }

    @Override
    public void actionDown(MotionEvent event) {
        super.actionDown(event);
    }

    @Override
    public void actionUp(MotionEvent event) {
        super.actionUp(event);
        // Only taps place a move; pans and zooms set move to true in BaseBoard.
        if (move == false) {
            current_cell = new Cell(current_position_x, current_position_y);
            if (!(BluetoothActivity.MY_TURN == false || BluetoothActivity.THIS_DEVICE_READY == false
                    || BluetoothActivity.REMOTE_DEVICE_READY == false)) {
                // The tap must land on a free cell inside the board; otherwise nothing happens.
                if (containManageCell(current_cell) && !containHistoryMove(current_cell) == true) {
                    soundService.playSound_Move();
                    historyMove.add(current_cell);
                    // Message sent to the other device, for example coordinate:3:7 for row 3,
                    // column 7.
                    String temp = "coordinate:" + current_cell.getRow() + ":" + current_cell.getColumn();
                    if (mBluetoothService.getState() == BluetoothService.CONNECTED_STATE) {
                        mBluetoothService.write(temp);
                        // The turn passes and the timer restarts only when the move was sent.
                        // Otherwise the move is taken back and it is still this device's turn.
                        BluetoothActivity.MY_TURN = false;
                        BluetoothActivity.timer.cancel();
                        BluetoothActivity.timer.start();
                    } else {
                        Toast.makeText(getContext(), getContext().getString(R.string.reset_connection),
                                Toast.LENGTH_SHORT).show();
                        // Vector.remove uses Object.equals, which Cell does not override, so this
                        // removes exactly the instance just added.
                        historyMove.remove(current_cell);
                        return;
                    }
                    // Pulls the view left or up for moves near the low edges: row 1 moves it 2
                    // cells left, while reInitManageCell shifts the moves 4 cells right.
                    if (current_cell.getRow() < 3) {
                        position_x -= cell_size * (3 - current_cell.getRow());
                    }
                    if (current_cell.getColumn() < 3) {
                        position_y -= cell_size * (3 - current_cell.getColumn());
                    }
                    // current_cell is the same object as the last entry in historyMove, so any
                    // shift here also updates its row and column before isWin.
                    reInitManageCell(current_cell);
                    // The win check waits until at least six moves are on the board.
                    if (historyMove.size() > EXTEND_ROWS && algorithms.isWin(current_cell)) {
                        BluetoothActivity.timer.cancel();
                        // Clearing both ready flags blocks further taps until both devices confirm
                        // the next game.
                        historyMove = new Vector<>();
                        BluetoothActivity.REMOTE_DEVICE_READY = false;
                        BluetoothActivity.THIS_DEVICE_READY = false;
                        notifyWin();
                        soundService.playSound_Win();
                    }
                }
            } else
                Toast.makeText(getContext(), getContext().getString(R.string.lost_connection),
                        Toast.LENGTH_SHORT).show();
        }

    }

    private void notifyWin() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getContext().getString(R.string.win_msg));
        builder.setCancelable(false);
        builder.setPositiveButton(getContext().getString(R.string.continue_),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        BluetoothActivity.THIS_DEVICE_READY = true;
                        mBluetoothService.write("Ready");
                        // The timer restarts only when the other device has already reported
                        // ready.
                        if (BluetoothActivity.REMOTE_DEVICE_READY) {
                            BluetoothActivity.timer.cancel();
                            BluetoothActivity.timer.start();
                        }
                        historyMove = new Vector<Cell>();
                        // The board returns to its starting 15 × 15 size, while the pan offset and
                        // cell size stay as they were.
                        BOARD_WIDTH = EXTEND_ROWS * 3;
                        BOARD_HEIGHT = EXTEND_ROWS * 3;
                        initManageCell();
                        invalidate();
                    }
                });
        builder.show();
    }
}
