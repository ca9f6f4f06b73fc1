/*
 * Runs a game on one device. onCreate binds the PhoneBoard view, sizes it to a 20x20 grid that
 * fills the screen width, builds Algorithms over it and creates a GameTime countdown that reports
 * to the handler. When time runs out, a dialog rebuilds the board. The undo menu item rolls moves
 * back through Algorithms. The timer is a public static field, and onStop cancels it.
 */
package sky.com.carogame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import java.util.Vector;

import sky.com.carogame.algorithm.Algorithms;
import sky.com.carogame.board.Cell;
import sky.com.carogame.board.PhoneBoard;
import sky.com.carogame.timer.GameTime;

/**
 * Single-device game on a 20x20 board. A countdown timer sends TIMER_MESSAGE to the handler when time
 * runs out.
 */
public class PhoneActivity extends Activity{

	PhoneBoard board;
	TextView tvTime;
	Algorithms algorithms;
	public static GameTime timer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_phone);

		board = (PhoneBoard) findViewById(R.id.layoutPhoneBoard);
		tvTime = (TextView) findViewById(R.id.tvTime);
		initView();
		timer = new GameTime(GameTime.TOTAL_TIME, GameTime.COUNTDOWN_TIME, tvTime, handler);
	}      
	
	@Override
	public void onBackPressed(){
		board.activity = this;
		board.showAd();
	}
	
	private void initView(){
        
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
         board.BOARD_HEIGHT=20;
        board.BOARD_WIDTH=20;
        // Integer division fixes the cell size: a 1080-pixel screen gives 1080/20 = 54 pixels per
        // cell, and a 1070-pixel screen gives 53, with the 10 remaining pixels dropped.
        board.cell_size=screenWidth/board.BOARD_WIDTH;
        
        algorithms = new Algorithms(board);                 
        // Called only after width, height and cell size are assigned; notifyWin_Phone keeps the
        // same order of width, height, then initManageCell.
        board.initManageCell();
        board.invalidate();
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// time ran out
			case GameTime.TIMER_MESSAGE:
				notifyWin_Phone();
				break;
			}
		};
	};
	
	public void notifyWin_Phone() {
		AlertDialog.Builder builder = new AlertDialog.Builder(board.getContext());
		// Not cancelable, so the OK button, which resets the board, is the only way to close the
		// dialog.
		builder.setCancelable(false);
		// The countdown is stopped before the dialog appears, and the OK button below does not
		// call timer.start itself.
		timer.cancel();
		builder.setMessage(getString(R.string.end_time_you_close_continue));
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A fresh Vector discards every recorded move, so undo has nothing to roll back
				// after the reset.
				board.historyMove = new Vector<Cell>();
				board.BOARD_WIDTH = 20;
				board.BOARD_HEIGHT = 20;
				board.initManageCell();
				board.choiceTurn();
			}
		});
		builder.show();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_phone, menu);
		return true;
	}
	@Override	
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case R.id.menundo:
			// Undo removes the newest move, reverted with flag true, and then, if one remains, the
			// move before it, reverted with flag false. History [A, B, C] becomes [A], and [A]
			// becomes []. Each removed cell is also unmarked in manageCell at the index that
			// getIndexManageCell finds.
			if (board.historyMove.size() > 0) {
				Cell cell = board.historyMove.lastElement();
				algorithms.reSetCore(cell, board.manageCell, true);
				int index = board.getIndexManageCell(cell);
				board.manageCell.get(index).setSelected_cell(false);
				board.historyMove.remove(cell);
				if (board.historyMove.size() > 0) {
					cell = board.historyMove.lastElement();
					algorithms.reSetCore(cell, board.manageCell, false);
					index = board.getIndexManageCell(cell);
					board.manageCell.get(index).setSelected_cell(false);
					
					board.historyMove.remove(cell);
				}
				board.invalidate();
			}
			// Returns true even when the history is empty, so the undo selection is always
			// consumed here.
			return true;
		
		}
		
		
		return super.onMenuItemSelected(featureId, item);
	}
	@Override
	protected void onStop() {
		// Stops the shared countdown when the activity leaves the screen; onCreate is the only
		// place in this class that creates a timer.
		timer.cancel();
		super.onStop();
	}
}
