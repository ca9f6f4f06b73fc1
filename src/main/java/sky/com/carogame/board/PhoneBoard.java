/*
 * Plays a human against the phone. Each valid tap places the human's stone, and unless that stone
 * wins, the board scores the cells, picks the phone's reply with chonDuong and checks whether the
 * reply wins. Scoring goes through algorithms.setCore, with false for the human's cell and true
 * for the phone's. PhoneActivity.timer is cancelled on the human's move and started again after
 * the reply. choiceTurn asks who starts, and both win dialogs reset to an empty 20 by 20 board and
 * call it again.
 */
package sky.com.carogame.board;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.Vector;

import sky.com.carogame.PhoneActivity;
import sky.com.carogame.R;
import sky.com.carogame.algorithm.Algorithms;

public class PhoneBoard extends BaseBoard {

    public PhoneBoard(Context context) {
        super(context);

        // choiceTurn only shows a dialog; its buttons, which use algorithms, run after the
        // constructor has finished assigning it.
        choiceTurn();

        algorithms = new Algorithms(this);
    }

    public PhoneBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        choiceTurn();
        algorithms = new Algorithms(this);
    }

    @Override
    public void actionDown(MotionEvent event) {

        super.actionDown(event);
    }

    @Override
    public void actionUp(MotionEvent event) {
        super.actionUp(event);
        // Multi-touch gestures, like drags, place nothing; the else branch only clears move.
        if (!move && !isMultiTouch) {

            current_cell = new Cell(current_position_x, current_position_y);


            if (containManageCell(current_cell) && !containHistoryMove(current_cell)) {
                soundService.playSound_Move();
                PhoneActivity.timer.cancel();

                historyMove.add(current_cell);
                // isWin runs from the first move, with no move-count guard; a human win skips the
                // phone's reply.
                if (algorithms.isWin(current_cell)) {
                    PhoneActivity.timer.cancel();
                    notifyWin_human();
                    soundService.playSound_Win();
                } else {
                    // The human's cell is marked selected with state false, the opposite of the
                    // phone's cells, and is scored with false.
                    int index = getIndexManageCell(current_cell);
                    manageCell.get(index).setSelected_cell(true);
                    manageCell.get(index).setState(false);
                    algorithms.setCore(manageCell.get(index), manageCell, false);
                    Cell cell_AI = chonDuong();
                    historyMove.add(cell_AI);
                    algorithms.setCore(cell_AI, manageCell, true);
                    soundService.playSound_Move();
                    PhoneActivity.timer.start();
                    if (algorithms.isWin(cell_AI)) {
                        PhoneActivity.timer.cancel();
                        notifyWin_Phone();
                        soundService.playSound_Win();
                    }
                }
            }


        } else {
            move = false;
        }

    }



    /**
     * Scans every cell not yet selected and scores it as 1.5 times its computer score, plus its
     * human score, plus a random value in [0, 4). Only a strictly higher score replaces the best,
     * so a tie keeps the earlier cell. For example, computer 2 and human 3 give 6 to 10, so it can
     * beat a cell at 0 and 8 (8 to 12) only through the random part. The chosen cell is marked
     * selected with state true before it is returned.
     */
    public Cell chonDuong() {
        // pick the free cell with the best weighted score, plus a little randomness
        float max = 0;
        int offset = 0;
        for (int i = 0; i < manageCell.size(); i++) {
            if (!manageCell.get(i).getSelected()) {
                float temp =
                        (float) (1.5 * manageCell.get(i).getCore_Computer() + manageCell.get(i).getCore_HM() + Math.random() * 4);
                if (max < temp) {
                    max = temp;
                    offset = i;
                }
            }

        }
        manageCell.get(offset).setSelected_cell(true);
        manageCell.get(offset).setState(true);

        return manageCell.get(offset);

    }

    private void notifyWin_human() {

        AlertDialog.Builder mybuilder = new AlertDialog.Builder(getContext());
        mybuilder.setCancelable(false);
        {
            mybuilder.setMessage(getContext().getString(R.string.congratulation_you_win));
        }
        mybuilder.setPositiveButton(getContext().getString(R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                        // Resets the history and a 20 by 20 board; there is no redraw here because
                        // each choiceTurn button calls invalidate.
                        historyMove = new Vector<>();
                        BOARD_WIDTH = 20;
                        BOARD_HEIGHT = 20;
                        initManageCell();
                        choiceTurn();

                    }
                });
        mybuilder.show();

    }

    public void notifyWin_Phone() {

        AlertDialog.Builder mybuilder = new AlertDialog.Builder(getContext());
        mybuilder.setCancelable(false);
        // Cancels the timer itself as well, so it is stopped whichever caller opens this public
        // dialog.
        PhoneActivity.timer.cancel();
        {
            mybuilder.setMessage(getContext().getString(R.string.you_lose_continue));
        }
        mybuilder.setPositiveButton(getContext().getString(R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                        historyMove = new Vector<>();
                        BOARD_WIDTH = 20;
                        BOARD_HEIGHT = 20;
                        initManageCell();
                        choiceTurn();


                    }
                });
        mybuilder.show();

    }

    public void choiceTurn() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(false);
        builder.setTitle(getContext().getString(R.string.choose_who_first));
        builder.setMessage(getContext().getString(R.string.my_turn));

        builder.setPositiveButton(getContext().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // OK gives the phone the opening move at cell (9, 9), marked and scored
                        // the same way as a cell returned by chonDuong.
                        Cell cell = new Cell(9, 9);
                        historyMove.add(cell);
                        int index = getIndexManageCell(cell);
                        manageCell.get(index).setSelected_cell(true);
                        manageCell.get(index).setState(true);
                        algorithms.setCore(cell, manageCell, true);
                        PhoneActivity.timer.start();

                        invalidate();
                    }
                });
        builder.setNegativeButton(getContext().getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        {
                            // No gives the human the first move: only a redraw and the timer
                            // start.
                            invalidate();
                            PhoneActivity.timer.start();
                        }
                    }
                });

        builder.show();

    }

}
