/*
 * Plays the local side of a networked game: a tap that is not a drag places a stone only while the
 * shared static OnlineService.myTurn flag is set. The move is then sent to the opponent through
 * onlineService, and the turn is handed over. A local win clears OnlineService.ready until the win
 * dialog's continue button sets it again and resets to an empty 15 by 15 board.
 */
package sky.com.carogame.board;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.widget.Toast;

import java.util.Vector;

import sky.com.carogame.R;
import sky.com.carogame.algorithm.Algorithms;
import sky.com.carogame.service.OnlineService;

public class OnlineBoard extends BaseBoard {
    OnlineService onlineService;

    public OnlineBoard(Context context, OnlineService onlineService) {
        super(context);
        this.onlineService = onlineService;
        algorithms = new Algorithms(this);

    }


    @Override
    public void actionDown(MotionEvent event) {
        super.actionDown(event);
    }

    @Override
    public void actionUp(MotionEvent event) {
        super.actionUp(event);

        if (!move) {

            current_cell = new Cell(current_position_x, current_position_y);

            if (OnlineService.myTurn) {
                if (containManageCell(current_cell) && !containHistoryMove(current_cell)) {
                    soundService.playSound_Move();
                    historyMove.add(current_cell);

                    // Fields are separated by // in the order tag, contestant, row, column; row 4
                    // and column 7 end the text in //4//7.
                    String msg = "COORDINATE" + "//" + onlineService.contestant + "//" + current_cell.getRow() + "//" + current_cell.getColumn();
                    onlineService.sendData(msg);

                    // The turn is given up right after sending, before the edge shift and the win
                    // check.
                    OnlineService.myTurn = false;


                    // Margin of 3 cells: a move in column 0 lowers position_y by 3 * cell_size
                    // before reInitManageCell gets the cell.
                    if (current_cell.getRow() < 3)
                        position_x -= cell_size * (3 - current_cell.getRow());
                    if (current_cell.getColumn() < 3)
                        position_y -= cell_size * (3 - current_cell.getColumn());

                    reInitManageCell(current_cell);

                    // isWin is skipped until more than 5 moves are recorded; on a win, ready stays
                    // false while the dialog is open.
                    if (historyMove.size() > 5 && algorithms.isWin(current_cell)) {
                        OnlineService.ready = false;
                        notifyWin();
                    }

                }

            } else {
                // A tap outside this side's turn only shows a short toast.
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
        mybuilder.setPositiveButton(getContext().getString(R.string.continue_),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        OnlineService.ready = true;
                        historyMove = new Vector<>();
                        BOARD_WIDTH = 15;
                        BOARD_HEIGHT = 15;
                        initManageCell();
                        invalidate();
                    }
                });

        mybuilder.show();

    }

}
