package sky.com.carogame.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
                BaseBoard board = new BaseBoard(RuntimeEnvironment.getApplication());
                Cell earlier = new Cell(7, 7), move = new Cell(row, column);
                board.historyMove.add(earlier);
                board.historyMove.add(move);
                board.reInitManageCell(move);

                String at = row + "," + column;
                assertTrue(at, move.getRow() >= room && board.BOARD_WIDTH - 1 - move.getRow() >= room);
                assertTrue(at, move.getColumn() >= room && board.BOARD_HEIGHT - 1 - move.getColumn() >= room);
                assertEquals(at, 7 - row, earlier.getRow() - move.getRow());
                assertEquals(at, 7 - column, earlier.getColumn() - move.getColumn());
                assertEquals(at, board.BOARD_WIDTH * board.BOARD_HEIGHT, board.manageCell.size());
            }
        }
    }
}
