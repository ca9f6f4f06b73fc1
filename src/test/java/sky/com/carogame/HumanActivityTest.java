/*
 * Plays two people on one device through board taps, the undo menu item and the end-of-game
 * dialogs: an undo, a loss on time, and then five in a column to win.
 */
package sky.com.carogame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import sky.com.carogame.board.Cell;
import sky.com.carogame.board.HumanBoard;

@RunWith(RobolectricTestRunner.class)
public class HumanActivityTest {

    @Test
    public void twoPlayersOnOneDevice() throws InterruptedException {
        HumanActivity activity = Robolectric.setupActivity(HumanActivity.class);
        HumanBoard board = activity.board;

        // The first game has no question: O moves first.
        Play.tap(board, 5, 7);
        // Three moves, then one undo, leave two moves with 5,5 last.
        Play.tap(board, 5, 5);
        Play.tap(board, 6, 5);
        shadowOf(activity).clickMenuItem(R.id.menuhumanundo);
        assertEquals(2, board.historyMove.size());
        assertTrue(board.historyMove.lastElement().equals(new Cell(5, 5)));

        // O's turn when the clock runs out (the move starts it): X wins.
        Play.await(() -> {
            // Each round moves the main looper's clock on by 61 seconds, more than a turn allows,
            // until the timeout dialog appears.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            return ShadowAlertDialog.getLatestAlertDialog() != null;
        });
        assertEquals(activity.getString(R.string.end_time_x_win), Play.dialogMessage());
        Play.answer(DialogInterface.BUTTON_POSITIVE);
        // Answering the timeout dialog clears the board and asks whether X moves first.
        assertEquals(0, board.historyMove.size());
        assertEquals(activity.getString(R.string.x_first), Play.dialogMessage());
        Play.answer(DialogInterface.BUTTON_POSITIVE);

        // Taps alternate between column 5 and column 8 for rows 5 to 8; after the positive answer
        // X moves first, so X holds column 5 and the tap at 9,5 makes five in a row, rows 5 to 9.
        for (int i = 0; i < 4; i++) {
            Play.tap(board, 5 + i, 5);
            Play.tap(board, 5 + i, 8);
        }
        Play.tap(board, 9, 5);
        assertEquals(activity.getString(R.string.congratulation_x_win), Play.dialogMessage());
    }
}
