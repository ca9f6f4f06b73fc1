/*
 * Draws a grid of BOARD_WIDTH by BOARD_HEIGHT cells that can be panned and pinch-zoomed, with the
 * moves in historyMove shown on it as alternating X and O pieces. onTouchEvent records the cell
 * under each touch-down. A one-finger drag moves position_x and position_y, a multi-finger drag
 * changes cell_size, and touch-down and touch-up go to the empty actionDown and actionUp hooks
 * that subclasses override. The move flag set during a gesture tells actionUp whether the gesture
 * was a tap. manageCell lists every cell on the board, and initManageCell rebuilds it whenever
 * reInitManageCell grows the board around a move near an edge. An interstitial ad is loaded at
 * construction, and closing it, or calling showAd with no ad loaded, finishes the activity when
 * one is set.
 */
package sky.com.carogame.board;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import sky.com.carogame.R;
import sky.com.carogame.algorithm.Algorithms;
import sky.com.carogame.service.SoundService;

public class BaseBoard extends View {
    /**
     * Number of cells reInitManageCell keeps between a move and each board edge; the starting
     * board is three times this in each direction.
     */
    public final static int EXTEND_ROWS = 5;
    /**
     * manageCell holds one Cell per position on the board and serves only for bounds checks;
     * historyMove holds the moves in play order, and onDraw uses each index's parity to pick X or
     * O.
     */
    public Vector<Cell> manageCell, historyMove = new Vector<>();
    public Activity activity;
    /**
     * The board starts at 15 by 15 cells, or at the size given to the constructor, and only
     * grows, in reInitManageCell.
     */
    public int BOARD_WIDTH = EXTEND_ROWS * 3, BOARD_HEIGHT = EXTEND_ROWS * 3;
    public final int LEFT_MARGIN = 5, TOP_MARGIN = 5;
    public int cell_size = 32;
    /**
     * position_x and position_y are the pixel offset of the board's top-left corner;
     * current_position_x and current_position_y are the cell under the last touch-down, and the
     * horizontal index is the one stored as row.
     */
    public int position_x = 1, position_y = 1, current_position_x, current_position_y;
    public SoundService soundService;
    /**
     * Size step of the last accepted zoom, in pixels per cell.
     */
    public int zoom = 1;
    public Bitmap xchess, ochess, curposition;
    /**
     * When true, the first move in historyMove is drawn as X; otherwise it is drawn as O.
     */
    public boolean isXFirst = false;
    Paint paint = new Paint();
    /**
     * Anchor of the one-finger pan. It is set at touch-down and moved to the finger each time the
     * board shifts, so each shift uses only the distance since the previous one.
     */
    Point clickPoint = new Point();
    int last_clickPoint_x, last_clickPoint_y;
    Cell current_cell = new Cell();
    InterstitialAd interstitialAd;
    /**
     * True once a gesture pans or zooms, and false while a one-finger drag stays within one cell
     * of its anchor; subclasses read it in actionUp so that only taps count.
     */
    boolean move = false;
    boolean isMultiTouch;
    /**
     * Number of pan shifts in the current gesture; once it is non-zero, the drag keeps panning
     * even if the finger returns near the start. It is reset on touch-up.
     */
    int checkmove = 0;
    /**
     * Bounds on cell_size used by setZoom; MAX_CELL_SIZE is read from the max_cell_size dimension
     * in initManageCell.
     */
    private int MIN_CELL_SIZE = 30, MAX_CELL_SIZE;
    Algorithms algorithms;

    public BaseBoard(Context context) {
        super(context);
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        soundService = new SoundService(context, R.raw.egglands, R.raw.explosion, audioManager);
        initManageCell();
        initAds();
    }

    public BaseBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        soundService = new SoundService(context, R.raw.egglands, R.raw.explosion, audioManager);
        initManageCell();
        initAds();
    }

    public BaseBoard(Context context, int BOARD_WIDTH, int BOARD_HEIGHT) {
        super(context);
        this.BOARD_WIDTH = BOARD_WIDTH;
        this.BOARD_HEIGHT = BOARD_HEIGHT;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        soundService = new SoundService(context, R.raw.egglands, R.raw.explosion, audioManager);
        initManageCell();
        initAds();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.parseColor("#ABAD7F"));
        canvas.drawPaint(paint);
        paint.setColor(Color.BLUE);
        // Rebuilds the piece and marker bitmaps on every draw so they follow the current
        // cell_size.
        createBitmap(getResources());

        // Draws BOARD_HEIGHT + 1 horizontal lines, then BOARD_WIDTH + 1 vertical lines, all
        // shifted by the margins and the pan offset.
        for (int index = 0; index <= BOARD_HEIGHT; index++) {
            canvas.drawLine(LEFT_MARGIN + position_x,
                    TOP_MARGIN + index * cell_size + position_y,
                    LEFT_MARGIN + BOARD_WIDTH * cell_size + position_x,
                    TOP_MARGIN + index * cell_size + position_y, paint);
        }
        for (int index = 0; index <= BOARD_WIDTH; index++) {
            canvas.drawLine(LEFT_MARGIN + index * cell_size + position_x,
                    TOP_MARGIN + position_y,
                    LEFT_MARGIN + index * cell_size + position_x,
                    TOP_MARGIN + BOARD_HEIGHT * cell_size + position_y, paint);
        }
        paint.setColor(Color.CYAN);
        // The last move's full-cell marker is drawn first so that its piece covers it; row maps to
        // x and column to y.
        if (historyMove.size() > 0) {
            canvas.drawBitmap(curposition, (historyMove.get(historyMove.size() - 1).getRow() * cell_size) + LEFT_MARGIN + position_x,
                    (historyMove.get(historyMove.size() - 1).getColumn() * cell_size) + TOP_MARGIN + position_y, null);
        }
        for (int index = 0; index < historyMove.size(); index++) {
            Bitmap bm = null;
            if (isXFirst) {
                if (index % 2 == 0)
                    bm = xchess;
                else
                    bm = ochess;
            } else {
                if (index % 2 == 0)
                    bm = ochess;
                else
                    bm = xchess;
            }

            // Pieces are cell_size minus a fifth wide and inset by cell_size / 6; at cell_size 32
            // that gives 26 px pieces inset 5 px.
            canvas.drawBitmap(bm, (historyMove.get(index).getRow() * cell_size) + LEFT_MARGIN + cell_size / 6 + position_x,
                    (historyMove.get(index).getColumn() * cell_size) + TOP_MARGIN + cell_size / 6 + position_y, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            //Action when touch down
            case MotionEvent.ACTION_DOWN:
                isMultiTouch = isMultiTouch(event);
                clickPoint.x = (int) event.getX();
                clickPoint.y = (int) event.getY();
                last_clickPoint_x = (int) event.getX();
                last_clickPoint_y = (int) event.getY();
                // Integer division turns the touch point into cell indices: with position_x 1,
                // margin 5 and cell_size 32, x = 100 gives (100 - 1 - 5) / 32 = 2.
                current_position_x = ((int) event.getX() - position_x - LEFT_MARGIN) / cell_size;
                current_position_y = ((int) event.getY() - position_y - TOP_MARGIN) / cell_size;
                actionDown(event);
                break;

            //Action when slide
            case MotionEvent.ACTION_MOVE:
                // Once a second finger has appeared, the gesture stays a zoom until touch-up, even
                // if a finger lifts.
                if (!isMultiTouch) {
                    isMultiTouch = isMultiTouch(event);
                }
                if (isMultiTouch) {
                    move = true;
                    // The zoom compares the newest historical sample with the current position;
                    // move events that carry no history are skipped.
                    int history = event.getHistorySize();
                    int current = event.getPointerCount();
                    if (history > 0) {
                        List<Point> historyPoints = new ArrayList<>();
                        for (int index = 0; index < current; index++) {
                            int x = (int) event.getHistoricalX(index, history - 1);
                            int y = (int) event.getHistoricalY(index, history - 1);
                            historyPoints.add(new Point(x, y));
                        }
                        if (historyPoints.size() > 0) {
                            Point center = getCenterPointer(historyPoints);
                            // getHistoricalX(int) without a pointer index reads the first pointer,
                            // so the zoom step follows only that finger, measured against the
                            // centre of all fingers.
                            Point his_point = new Point((int) event.getHistoricalX(history - 1),
                                    (int) event.getHistoricalY(history - 1));
                            Point cur_point = new Point((int) event.getX(), (int) event.getY());
                            updateZoom(center, his_point, cur_point);

                        }
                    }
                } else {
                    // Pans if a pan has already started, if the finger has moved more than one
                    // cell_size from the anchor on either axis, or if the touch began left of or
                    // above the board's corner; otherwise the drag still counts as a tap.
                    if (checkmove != 0 || !(clickPoint.x >= (int) event.getX() - cell_size &&
                            clickPoint.x <= (int) event.getX() + cell_size &&
                            clickPoint.y >= (int) event.getY() - cell_size &&
                            clickPoint.y <= (int) event.getY() + cell_size &&
                            clickPoint.x >= position_x + LEFT_MARGIN &&
                            clickPoint.y >= position_y + TOP_MARGIN)) {
                        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                        Display display = wm.getDefaultDisplay();
                        Point point = new Point();
                        display.getSize(point);
                        int Screen_witdth = point.x;
                        int Screen_height = point.y;
                        int changeMove = 0;
                        // Each branch shifts the board by half the finger movement, but only while
                        // that side of the board extends past the screen in the drag direction;
                        // for a leftward drag, the board's right edge must still lie beyond the
                        // screen's right side.
                        if (position_x > Screen_witdth - BOARD_WIDTH * cell_size - LEFT_MARGIN && event.getX() < clickPoint.x) {
                            position_x += ((int) event.getX() - clickPoint.x) / 2;
                            clickPoint.x = (int) event.getX();
                            changeMove = 1;
                        }
                        // The extra term holds only when half the movement is at least one pixel,
                        // so a 1 px drag does not count as a shift; a drag from 300 to 320 moves
                        // position_x by 10.
                        if (event.getX() > clickPoint.x && position_x < LEFT_MARGIN &&
                                ((int) event.getX() - clickPoint.x) / 2 + position_x > position_x) {
                            position_x += ((int) event.getX() - clickPoint.x) / 2;
                            clickPoint.x = (int) event.getX();
                            changeMove = 1;
                        }
                        if (event.getY() > clickPoint.y && position_y < TOP_MARGIN &&
                                ((int) event.getY() - clickPoint.y) / 2 + position_y > position_y) {
                            position_y += ((int) event.getY() - clickPoint.y) / 2;
                            clickPoint.y = (int) event.getY();
                            changeMove = 1;
                        }
                        // An upward drag is allowed while the board's bottom is still below the
                        // screen height; this bound has no TOP_MARGIN term.
                        if (position_y > Screen_height - BOARD_HEIGHT * cell_size && event.getY() < clickPoint.y) {
                            position_y += ((int) event.getY() - clickPoint.y) / 2;
                            clickPoint.y = (int) event.getY();
                            changeMove = 1;
                        }
                        // Counts only real shifts; a drag blocked by every bound still sets move
                        // but leaves checkmove at 0.
                        if (changeMove != 0) checkmove++;
                        move = true;
                    } else {
                        move = false;
                    }
                }
                invalidate();
                break;

            //Action when touch up
            case MotionEvent.ACTION_UP:
                // The hook runs before checkmove and isMultiTouch are reset, so it still sees this
                // gesture's state.
                actionUp(event);
                checkmove = 0;
                isMultiTouch = false;
                invalidate();
                break;
        }
        // Returning true keeps the view receiving the rest of each gesture.
        return true;
    }

    /**
     * Linear search by row and column through Cell.equals(Cell); returns the play index, or -1
     * when the cell is absent.
     */
    public int getIndexHistoryMove(Cell cell) {
        if (historyMove.size() > 0) {
            for (int index = 0; index < historyMove.size(); index++) {
                if (historyMove.get(index).equals(cell))
                    return index;
            }
        }
        return -1;
    }

    public boolean containHistoryMove(Cell cell) {
        return getIndexHistoryMove(cell) != -1;
    }

    /**
     * manageCell holds every position on the board, so a match here means the cell lies on the
     * board.
     */
    public int getIndexManageCell(Cell cell) {
        if (manageCell.size() > 0) {
            for (int index = 0; index < manageCell.size(); index++) {
                if (manageCell.get(index).equals(cell))
                    return index;
            }
        }
        return -1;
    }

    public boolean containManageCell(Cell cell) {
        return getIndexManageCell(cell) != -1;
    }

    public void initManageCell() {
        // Read here so that every constructor sets MAX_CELL_SIZE.
        MAX_CELL_SIZE = getContext().getResources().getDimensionPixelSize(R.dimen.max_cell_size);
        // Replaces the list with BOARD_WIDTH × BOARD_HEIGHT cells, where row runs over the width
        // and column over the height.
        manageCell = new Vector<>();
        for (int row = 0; row < BOARD_WIDTH; row++) {
            for (int column = 0; column < BOARD_HEIGHT; column++) {
                Cell c = new Cell(row, column);
                manageCell.add(c);
            }
        }

        Log.d("test", "tet");
    }

    /**
     * Grows the board so the given cell has at least EXTEND_ROWS cells beyond it toward each
     * nearby edge, testing the corners first and then single edges. Growth at the low row or
     * column edge shifts every move in historyMove by the same amount so indices stay
     * non-negative; growth at the high edges only adds size. If the cell is near no edge, the size
     * is kept but manageCell is still rebuilt.
     */
    public void reInitManageCell(Cell current_cell) {
        int dx = 0, dy = 0;
        if (current_cell.getRow() < EXTEND_ROWS && current_cell.getColumn() < EXTEND_ROWS) {
            // A move at row 2, column 1 gives dx 3 and dy 4; if that move is in historyMove, it
            // ends up at row 5, column 5.
            dx = EXTEND_ROWS - current_cell.getRow();
            dy = EXTEND_ROWS - current_cell.getColumn();
            BOARD_WIDTH += dx;
            BOARD_HEIGHT += dy;

            for (int index = 0; index < historyMove.size(); index++) {
                historyMove.get(index).setRow(historyMove.get(index).getRow() + dx);
                historyMove.get(index).setColumn(historyMove.get(index).getColumn() + dy);
            }

        } else if (current_cell.getRow() > BOARD_WIDTH - EXTEND_ROWS - 1 &&
                current_cell.getColumn() < EXTEND_ROWS) {
            // dx is EXTEND_ROWS minus the cells to the right of the move: on a width of 15, row 12
            // has 2, so dx is 3 and the width becomes 18, leaving 5 cells after it.
            dx = EXTEND_ROWS - (BOARD_WIDTH - (current_cell.getRow() + 1));
            dy = EXTEND_ROWS - current_cell.getColumn();
            BOARD_WIDTH += dx;
            BOARD_HEIGHT += dy;
            for (int index = 0; index < historyMove.size(); index++) {
                historyMove.get(index).setColumn(historyMove.get(index).getColumn() + dy);
            }
        } else if (current_cell.getRow() > BOARD_WIDTH - EXTEND_ROWS - 1 &&
                current_cell.getColumn() > BOARD_HEIGHT - EXTEND_ROWS - 1) {
            // This is the same count as above written another way, since EXTEND_ROWS + 1 -
            // (BOARD_WIDTH - row) equals EXTEND_ROWS - (BOARD_WIDTH - row - 1).
            dx = EXTEND_ROWS + 1 - (BOARD_WIDTH - current_cell.getRow());
            dy = EXTEND_ROWS + 1 - (BOARD_HEIGHT - current_cell.getColumn());
            BOARD_WIDTH += dx;
            BOARD_HEIGHT += dy;
        } else if (current_cell.getRow() < EXTEND_ROWS &&
                current_cell.getColumn() > BOARD_HEIGHT - EXTEND_ROWS - 1) {
            dx = EXTEND_ROWS - current_cell.getRow();
            dy = EXTEND_ROWS + 1 - (BOARD_HEIGHT - current_cell.getColumn());
            BOARD_WIDTH += dx;
            BOARD_HEIGHT += dy;
            for (int index = 0; index < historyMove.size(); index++) {
                historyMove.get(index).setRow(historyMove.get(index).getRow() + dx);
            }
        } else if (current_cell.getColumn() < EXTEND_ROWS) {
            dy = EXTEND_ROWS - current_cell.getColumn();
            BOARD_HEIGHT += dy;
            for (int index = 0; index < historyMove.size(); index++) {
                historyMove.get(index).setColumn(historyMove.get(index).getColumn() + dy);
            }
        } else if (current_cell.getRow() > BOARD_WIDTH - EXTEND_ROWS - 1) {
            dx = EXTEND_ROWS + 1 - (BOARD_WIDTH - current_cell.getRow());
            Log.i("te", "" + dx);
            BOARD_WIDTH += dx;
        } else if (current_cell.getColumn() > BOARD_HEIGHT - EXTEND_ROWS - 1) {
            dy = EXTEND_ROWS + 1 - (BOARD_HEIGHT - current_cell.getColumn());
            BOARD_HEIGHT += dy;
        } else if (current_cell.getRow() < EXTEND_ROWS) {
            dx = EXTEND_ROWS - current_cell.getRow();
            BOARD_WIDTH += dx;
            for (int index = 0; index < historyMove.size(); index++) {
                historyMove.get(index).setRow(historyMove.get(index).getRow() + dx);
            }
        }
        // Rebuilt after every call so that containManageCell accepts the new positions.
        initManageCell();
    }

    /**
     * Draws each drawable at the top-left of a fixed 200 × 200 bitmap; the X and O pieces are
     * cell_size minus a fifth on a side, and the last-move marker fills a whole cell.
     */
    public void createBitmap(Resources resources) {
        Drawable xchess = resources.getDrawable(R.drawable.iconxblue);
        //get a canvas.
        this.xchess = Bitmap.createBitmap(200, 200,
                Bitmap.Config.ARGB_4444);
        Canvas canvasBitmap = new Canvas(this.xchess);
        //set bounderies
        xchess.setBounds(0, 0,
                cell_size - cell_size / 5, cell_size - cell_size / 5);
        // draw the drawable onto the canvas.
        xchess.draw(canvasBitmap);

        Drawable ochess = resources.getDrawable(R.drawable.icono);
        //get a canvas.
        this.ochess = Bitmap.createBitmap(200, 200,
                Bitmap.Config.ARGB_4444);
        Canvas canvasBitmap2 = new Canvas(this.ochess);
        //set bounderies
        ochess.setBounds(0, 0,
                cell_size - cell_size / 5, cell_size - cell_size / 5);

        // draw the drawable onto the canvas.
        ochess.draw(canvasBitmap2);

        Drawable curposition = resources.getDrawable(R.drawable.currentposition);
        this.curposition = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_4444);
        Canvas canvasBitmap3 = new Canvas(this.curposition);
        curposition.setBounds(0, 0, cell_size, cell_size);
        curposition.draw(canvasBitmap3);
    }

    public void setZoom(int z) {
        Log.d("test", "z: " + z);
        Log.d("test", "cell size: " + cell_size);
        // && binds tighter than ||, so a positive step applies only below MAX_CELL_SIZE and a
        // negative step only above MIN_CELL_SIZE; a step of zero is ignored.
        if (cell_size < MAX_CELL_SIZE && z > 0 || cell_size > MIN_CELL_SIZE && z < 0) {
            zoom = z;
            // The board grows by BOARD_WIDTH × z pixels across, so moving it back by half that
            // keeps its centre in place: width 15 and z 2 move position_x 15 px left.
            position_y += (-BOARD_HEIGHT * zoom) / 2;
            position_x += (-BOARD_WIDTH * zoom) / 2;
            cell_size += zoom;
            invalidate();
        }
    }

    public void actionDown(MotionEvent event) {

    }

    public void actionUp(MotionEvent event) {

    }

    public boolean isMultiTouch(MotionEvent event) {
        if (event.getPointerCount() > 1) return true;
        return false;
    }

    /**
     * Returns the middle of the smallest box that holds the points. For example, points (100, 300)
     * and (500, 200) give (300, 250).
     */
    public Point getCenterPointer(List<Point> points) {
        float max_X = 0, max_Y = 0, min_X = Float.MAX_VALUE, min_Y = Float.MAX_VALUE;
        for (Point point : points) {
            if (point.x > max_X) max_X = point.x;
            if (point.x < min_X) min_X = point.x;

            if (point.y > max_Y) max_Y = point.y;
            if (point.y < min_Y) min_Y = point.y;
        }
        return new Point((int) (max_X + min_X) / 2, (int) (max_Y + min_Y) / 2);
    }

    public void updateZoom(Point center, Point his_point, Point cur_point) {
        int dx, dy;
        // Each axis is signed so that movement away from the centre is positive: a finger left of
        // centre moving left, or right of centre moving right, spreads the fingers and zooms in.
        if (his_point.x < center.x) {
            dx = his_point.x - cur_point.x;
        } else dx = cur_point.x - his_point.x;
        if (his_point.y < center.y) {
            dy = his_point.y - cur_point.y;
        } else dy = cur_point.y - his_point.y;

        Log.d("test", "delta x: delta y = " + dx + " : " + dy);
        // Takes a third of the summed movement: dx 7 and dy 5 give z 4, while any total from -2 to
        // 2 gives 0, which setZoom ignores.
        int z = (dx + dy) / 3;

        setZoom(z);
    }

    public void initAds() {
        // Loads the interstitial when the board is built, so it can be ready by the time showAd is
        // called.
        interstitialAd = new InterstitialAd(getContext());
        interstitialAd.setAdUnitId(getContext().getString(R.string.interstitial_full_screen));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                Log.d("test", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                super.onAdFailedToLoad(errorCode);
                Log.d("test", "onAdFailedToLoad");
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                super.onAdClosed();
                Log.d("test", "onAdClosed");
                // Closing the ad ends the activity, the same outcome as calling showAd with no ad
                // loaded.
                if (activity != null)
                    activity.finish();
            }
        });

    }

    /**
     * Shows the ad if it has loaded and otherwise finishes the activity at once, so either way the
     * activity ends, provided activity is set.
     */
    public void showAd() {
        if (interstitialAd != null && interstitialAd.isLoaded())
            interstitialAd.show();
        else if (activity != null)
            activity.finish();
    }
}
