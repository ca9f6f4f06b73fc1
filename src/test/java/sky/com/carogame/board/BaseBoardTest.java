/*
 * Checks how the base board grows and zooms. For every cell of a 15 by 15 board, a second move
 * passed to reInitManageCell must end at least EXTEND_ROWS from each edge, with the earlier move
 * shifted by the same amount and the cell list sized width times height. A two-finger move whose
 * fingers spread apart must enlarge the cells.
 */
package sky.com.carogame.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseBoardTest {

    @Test
    public void aMoveAnywhereKeepsRoomOnEverySideAndEarlierMovesInPlace() {
        int room = BaseBoard.EXTEND_ROWS;
        for (int row = 0; row < 15; row++) {
            for (int column = 0; column < 15; column++) {
                // A fresh board for each cell, so no earlier growth carries over.
                BaseBoard board = new BaseBoard(RuntimeEnvironment.getApplication());
                Cell earlier = new Cell(7, 7), move = new Cell(row, column);
                board.historyMove.add(earlier);
                board.historyMove.add(move);
                board.reInitManageCell(move);

                String at = row + "," + column;
                // Rows are measured against BOARD_WIDTH and columns against BOARD_HEIGHT.
                assertTrue(at, move.getRow() >= room && board.BOARD_WIDTH - 1 - move.getRow() >= room);
                assertTrue(at, move.getColumn() >= room && board.BOARD_HEIGHT - 1 - move.getColumn() >= room);
                // The earlier move keeps its offset of 7 minus row from the new one, so both were
                // shifted together.
                assertEquals(at, 7 - row, earlier.getRow() - move.getRow());
                assertEquals(at, 7 - column, earlier.getColumn() - move.getColumn());
                assertEquals(at, board.BOARD_WIDTH * board.BOARD_HEIGHT, board.manageCell.size());
            }
        }
    }

    @Test
    public void fingersMovingApartZoomIn() {
        BaseBoard board = new BaseBoard(RuntimeEnvironment.getApplication());
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = 400;
        at[0].y = at[1].y = 100;
        at[1].x = 600;
        // One move event with two fingers at x 400 and 600, 200 apart.
        MotionEvent pinch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0);
        at[0].x = 380;
        // The batched sample moves the first finger to 380, widening the gap to 220.
        pinch.addBatch(10, at, 0);
        board.onTouchEvent(pinch);
        assertTrue(board.cell_size > 32);
    }
}
