/*
 * Plays against the computer on PhoneActivity: a first move with the computer's reply, an undo
 * that clears both, a five in a column built partly by adding to the history directly, a new game
 * with the computer opening, and a timeout followed by leaving the screen.
 */
package sky.com.carogame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sky.com.carogame.board.Cell;
import sky.com.carogame.board.PhoneBoard;

@RunWith(RobolectricTestRunner.class)
public class PhoneActivityTest {

    @Test
    public void playAgainstTheComputer() {
        PhoneActivity activity = Robolectric.setupActivity(PhoneActivity.class);
        PhoneBoard board = activity.board;
        Play.answer(DialogInterface.BUTTON_NEGATIVE); // the player moves first

        // The computer replies at once, so one tap leaves two moves, and the reply is never on the
        // player's cell.
        Play.tap(board, 5, 5);
        assertEquals(2, board.historyMove.size());
        Cell reply = board.historyMove.get(1);
        assertFalse(reply.equals(new Cell(5, 5)));

        // One undo removes both the player's move and the computer's reply, and clears every
        // cell's selection and both scores.
        shadowOf(activity).clickMenuItem(R.id.menundo);
        assertEquals(0, board.historyMove.size());
        for (Cell cell : board.manageCell) {
            assertFalse(cell.getSelected());
            assertEquals(0, cell.getCore_Computer());
            assertEquals(0, cell.getCore_HM());
        }

        // Four of the player's stones in a column, the computer's elsewhere: the fifth wins.
        for (int i = 0; i < 4; i++) {
            // Moves are added straight to the history without taps: the player's at rows 2 to 5 of
            // column 2, and the computer's on row 15 at columns 2, 4, 6 and 8.
            board.historyMove.add(new Cell(2 + i, 2));
            board.historyMove.add(new Cell(15, 2 + 2 * i));
        }
        // The tap at 6,2 completes the player's five, rows 2 to 6.
        Play.tap(board, 6, 2);
        assertEquals(activity.getString(R.string.congratulation_you_win), Play.dialogMessage());
        Play.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, board.historyMove.size());
        // The new game's board is 20 cells wide.
        assertEquals(20, board.BOARD_WIDTH);
        assertEquals(activity.getString(R.string.my_turn), Play.dialogMessage());

        Play.answer(DialogInterface.BUTTON_POSITIVE); // the computer opens at 9,9
        assertTrue(board.historyMove.get(0).equals(new Cell(9, 9)));
        // Sixty-one seconds with no player move end the turn on time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(activity.getString(R.string.end_time_you_close_continue), Play.dialogMessage());

        // Back while the timeout dialog is showing closes the screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
