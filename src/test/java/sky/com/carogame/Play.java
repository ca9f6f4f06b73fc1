package sky.com.carogame;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.robolectric.shadows.ShadowAlertDialog;

import sky.com.carogame.board.BaseBoard;

/** Test helpers: a finger's tap on a board cell, and the dialog the player sees last. */
final class Play {
    private Play() {
    }

    static void tap(BaseBoard board, int row, int column) {
        float x = board.position_x + board.LEFT_MARGIN + row * board.cell_size + board.cell_size / 2f;
        float y = board.position_y + board.TOP_MARGIN + column * board.cell_size + board.cell_size / 2f;
        long now = SystemClock.uptimeMillis();
        board.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        board.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    static String dialogMessage() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static void answer(int button) {
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
