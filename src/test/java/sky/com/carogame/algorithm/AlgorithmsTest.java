package sky.com.carogame.algorithm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sky.com.carogame.board.BaseBoard;
import sky.com.carogame.board.Cell;

@RunWith(RobolectricTestRunner.class)
public class AlgorithmsTest {

    /** Plays mine and theirs in turn (mine first, the last of mine last) and asks isWin of it. */
    private boolean wins(int[][] mine, int[][] theirs) {
        BaseBoard board = new BaseBoard(RuntimeEnvironment.getApplication());
        for (int i = 0; i < mine.length; i++) {
            board.historyMove.add(new Cell(mine[i][0], mine[i][1]));
            if (i < mine.length - 1)
                board.historyMove.add(new Cell(theirs[i][0], theirs[i][1]));
        }
        return new Algorithms(board).isWin(board.historyMove.lastElement());
    }

    /** Five stones from (7,7) along (dr,dc), the middle one played last. */
    private int[][] line(int dr, int dc) {
        return new int[][] {{7, 7}, {7 + dr, 7 + dc}, {7 + 3 * dr, 7 + 3 * dc}, {7 + 4 * dr, 7 + 4 * dc},
                {7 + 2 * dr, 7 + 2 * dc}};
    }

    private static final int[][] FAR = {{0, 0}, {0, 2}, {0, 4}, {0, 6}};

    @Test
    public void fiveInARowWinsInEachDirectionUnlessBroken() {
        assertTrue(wins(line(1, 0), FAR));
        assertTrue(wins(line(0, 1), FAR));
        assertTrue(wins(line(1, 1), FAR));
        assertTrue(wins(line(1, -1), FAR));

        // Four with a gap, and four with the other player's stone where the fifth would be.
        assertFalse(wins(new int[][] {{7, 7}, {8, 7}, {10, 7}, {11, 7}, {6, 7}}, FAR));
        assertFalse(wins(new int[][] {{7, 7}, {8, 7}, {10, 7}, {11, 7}, {6, 7}},
                new int[][] {{9, 7}, {0, 2}, {0, 4}, {0, 6}}));
        // The other player's four stones beside the move do not count for the mover.
        assertFalse(wins(new int[][] {{0, 0}, {0, 2}, {0, 4}, {0, 6}, {11, 7}},
                new int[][] {{7, 7}, {8, 7}, {9, 7}, {10, 7}}));
    }

    @Test
    public void aMoveByTheEdgeScoresWholeWindowsOnlyAndItsUndoCancelsIt() {
        BaseBoard board = new BaseBoard(RuntimeEnvironment.getApplication());
        Algorithms algorithms = new Algorithms(board);
        Cell move = board.manageCell.get(board.getIndexManageCell(new Cell(0, 7)));
        move.setSelected_cell(true);
        algorithms.setCore(move, board.manageCell, false);
        // Of the windows through (0,7), only that of rows 0 to 4 in column 7 holds (1,7).
        assertEquals(4, board.manageCell.get(board.getIndexManageCell(new Cell(1, 7))).getCore_HM());

        algorithms.reSetCore(move, board.manageCell, false);
        for (Cell cell : board.manageCell) {
            assertEquals(0, cell.getCore_HM());
            assertEquals(0, cell.getCore_Computer());
        }
    }
}
