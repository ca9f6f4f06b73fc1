/*
 * Runs a two-player game on one device with a countdown for each move. onCreate sizes the cells
 * from the screen width, then builds the GameTime timer, which writes into the time label and
 * posts to the handler, and an Algorithms instance over the board. The board starts and stops that
 * timer through the OnTimerListener methods. When time runs out the handler shows who won.
 * Confirming that dialog resets the board and asks who moves first, which starts the timer again.
 * The undo menu item takes back the last move.
 */
package sky.com.carogame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import java.util.Vector;

import sky.com.carogame.algorithm.Algorithms;
import sky.com.carogame.board.Cell;
import sky.com.carogame.board.HumanBoard;
import sky.com.carogame.timer.GameTime;

/**
 * The board calls back through this listener, so the board decides when the single shared timer
 * runs.
 */
public class HumanActivity extends Activity implements HumanBoard.OnTimerListener{


    HumanBoard board;
    Algorithms algorithms;
    TextView tvTime;
    GameTime timer;
    // Khởi tạo một hanlder dùng để xử lý các message được gửi
	// về bở đối tượng Timer

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what)
			{
			// The countdown has expired for the side to move, which ends the game.
			case GameTime.TIMER_MESSAGE: // time is up
				notifyWin();
				break;
			}

		}

	};
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_human_board);
		tvTime = (TextView) findViewById(R.id.tv_time);
		board= (HumanBoard) findViewById(R.id.layout_humanBoard);
		board.setTimerListener(this);
		Display display = getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth(); 
		// Integer division drops the remainder: an 800-pixel-wide screen with BOARD_WIDTH 15 gives
		// cell_size 53, leaving 5 pixels unused.
		board.cell_size = screenWidth/board.BOARD_WIDTH;
		timer = new GameTime(GameTime.TOTAL_TIME,GameTime.COUNTDOWN_TIME,tvTime,handler);
		algorithms= new Algorithms(board);
	}
	private void notifyWin(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(board.getContext());
    	builder.setCancelable(false);

    	// X wins when it is O's turn: after an odd count if X went first, an even one if O did.
    	if(board.isXFirst==((board.historyMove.size()%2)==1))
    		builder.setMessage(getString(R.string.end_time_x_win));
    	else
    		builder.setMessage(getString(R.string.end_time_o_win));
    	builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			// History and board size are reset before initManageCell rebuilds the cells, and
    			// the view is redrawn. A new game then begins by asking who moves first.
    			board.historyMove = new Vector<Cell>();
    			board.BOARD_WIDTH = 15;
    			board.BOARD_HEIGHT = 15;
    			board.initManageCell();
    			board.invalidate();
    			choiceChessType();
    		}
    	});


    	builder.show();
    }
    /**
     * The dialog cannot be dismissed, so the timer restarts only after a side is chosen: OK sets X
     * first, No sets O first.
     */
    public void choiceChessType(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(board.getContext());
    	builder.setCancelable(false);
    	builder.setTitle(getString(R.string.what_is_first));
    	builder.setMessage(getString(R.string.x_first));
    	builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			board.isXFirst = true;
    			timer.start();
    		}
    	});
    	builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {

    		@Override
    		public void onClick(DialogInterface dialog, int which) {

    			board.isXFirst = false;
    			timer.start();
    		}
    	});
    	builder.show();
    }
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_human, menu);
		return true;
	}

    @Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Handle item selection
	       switch (item.getItemId()) {
	       case R.id.menuhumanundo:
	       {
	    	  
				// Undo does nothing on an empty history. Otherwise it takes the last move and
				// passes it to reSetCore, clears that cell's selected flag, and drops the move
				// from the history. The timer is left running.
				if (board.historyMove.size()>0)
				{
					Cell tem = board.historyMove.lastElement();
					algorithms.reSetCore(tem, board.manageCell, true);
					int index = board.getIndexManageCell(tem);
					board.manageCell.get(index).setSelected_cell(false); 
					board.historyMove.remove(tem);
					
					board.invalidate();
				}
			}
	    	   return true;
	       }
	       return super.onMenuItemSelected(featureId, item);
	}
    
    @Override
	protected void onDestroy() {
    	// Cancelling here keeps the countdown from posting TIMER_MESSAGE to a destroyed activity.
    	timer.cancel();
		super.onDestroy();
	}
	@Override
	public void startTimer() {
		timer.start();
	}
	@Override
	public void stopTimer() {
		timer.cancel();
		
	}
}
