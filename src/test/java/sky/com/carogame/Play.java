package sky.com.carogame;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowAlertDialog;

import sky.com.carogame.board.BaseBoard;

/** Test helpers: a tap on a board cell, the dialog the player sees last, waiting for other threads. */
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

    /** Runs the main thread's messages until the condition holds, for five seconds at most. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A private field of the app's own, such as a worker thread's socket. */
    static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
