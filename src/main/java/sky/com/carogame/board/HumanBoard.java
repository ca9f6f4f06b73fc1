/*
 * Runs a two-player game on one device: a tap that is not a drag places a stone on a free managed
 * cell, and each placement is checked for a win. The code never records whose stone a cell holds,
 * so the winner is worked out from the parity of the move count. A dialog that cannot be cancelled
 * asks who starts; its answer sets isXFirst and starts the optional timer listener. The timer is
 * stopped on each placement and started again before the win check. The win dialog's OK button
 * asks who starts again and resets to an empty 15 by 15 board.
 */
package sky.com.carogame.board;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.Vector;

import sky.com.carogame.R;
import sky.com.carogame.algorithm.Algorithms;

public class HumanBoard extends BaseBoard {

    public HumanBoard(Context context) {
        super(context);
        choiceChessType();
        algorithms = new Algorithms(this);
    }

    public HumanBoard(Context context, AttributeSet attrs) {
        super(context, attrs);

        algorithms = new Algorithms(this);
    }

    @Override
    public void actionDown(MotionEvent event) {

        super.actionDown(event);

    }

    /**
     * Null until setTimerListener is called, and every use checks for null, so the board also runs
     * without a timer.
     */
    OnTimerListener mTimerListener;

    public interface OnTimerListener {
        void startTimer();

        void stopTimer();
    }

    @Override
    public void actionUp(MotionEvent event) {

        super.actionUp(event);

        // A drag leaves move set; such a touch places nothing and only clears the flag in the else
        // branch.
        if (!move) {


            current_cell = new Cell(current_position_x, current_position_y);


            // A tap counts only on a cell in the managed set that has not been played; otherwise
            // nothing happens.
            if (containManageCell(current_cell) && !containHistoryMove(current_cell)) {
                soundService.playSound_Move();
                if (mTimerListener != null)
                    mTimerListener.stopTimer();
                historyMove.add(current_cell);

                // The drawing offset shifts by one cell for each row or column the move lies short
                // of EXTEND_ROWS, before reInitManageCell gets the cell; e.g. with EXTEND_ROWS 3,
                // a move in row 1 lowers position_x by 2 * cell_size.
                if (current_cell.getRow() < EXTEND_ROWS)
                    position_x -= cell_size * (EXTEND_ROWS - current_cell.getRow());
                if (current_cell.getColumn() < EXTEND_ROWS)
                    position_y -= cell_size * (EXTEND_ROWS - current_cell.getColumn());

                reInitManageCell(current_cell);

                // Started on this thread, so that a win's stop below always comes after it.
                if (mTimerListener != null)
                    mTimerListener.startTimer();

                // The size guard skips isWin for the first 5 moves; on a win stopTimer runs on its
                // own thread, so the listener must accept calls from off the UI thread.
                if (historyMove.size() > 5 && algorithms.isWin(current_cell)) {
                    notifyWin();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (mTimerListener != null)
                                mTimerListener.stopTimer();
                        }
                    }).start();
                    soundService.playSound_Win();
                }
            }

        } else {

            move = false;

        }

    }

    private void notifyWin() {

        AlertDialog.Builder mybuilder = new AlertDialog.Builder(getContext());
        mybuilder.setCancelable(false);
        // The last mover wins. With X first, X makes the odd-numbered moves, so 7 recorded moves
        // mean X wins and 8 mean O wins. With O first the parity flips.
        if (isXFirst)
            if (historyMove.size() % 2 == 0)
                mybuilder.setMessage(getContext().getString(R.string.congratulation_o_win));
            else
                mybuilder.setMessage(getContext().getString(R.string.congratulation_x_win));
        else {
            if (historyMove.size() % 2 == 0)
                mybuilder.setMessage(getContext().getString(R.string.congratulation_x_win));
            else
                mybuilder.setMessage(getContext().getString(R.string.congratulation_o_win));
        }
        mybuilder.setPositiveButton(getContext().getString(R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                        // This only opens the who-starts dialog; the reset below runs at once,
                        // before it is answered, so the board is already empty when the choice
                        // starts the timer.
                        choiceChessType();

                        historyMove = new Vector<>();
                        BOARD_WIDTH = 15;
                        BOARD_HEIGHT = 15;
                        HumanBoard.this.initManageCell();
                        HumanBoard.this.invalidate();
                    }
                });
        mybuilder.show();

    }

    public void choiceChessType() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(false);
        builder.setTitle(getContext().getString(R.string.choose_who_first));
        builder.setMessage(getContext().getString(R.string.x_first));

        builder.setPositiveButton(getContext().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        isXFirst = true;
                        if (mTimerListener != null)
                            mTimerListener.startTimer();
                    }
                });
        builder.setNegativeButton(getContext().getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isXFirst = false;
                        if (mTimerListener != null)
                            mTimerListener.startTimer();
                    }
                });
        builder.show();
    }

    public void setTimerListener(OnTimerListener mTimerListener) {
        this.mTimerListener = mTimerListener;
    }

}
