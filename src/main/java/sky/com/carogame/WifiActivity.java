/*
 * Plays against another device over the network. onCreate builds a WifiBoard and a time label in
 * code, then creates a WifiSender and starts a WifiListenerThread, both posting to one Handler.
 * INPUT_MESSAGE bundles whose keys are a coordinate, Request, Accept, Refuse, Ready or End drive
 * the moves, the connection handshake and restarts of the shared GameTime countdown. Connection
 * and turn state live in public static fields, so onDestroy resets them by hand. Every send runs
 * on a new background thread.
 */
package sky.com.carogame;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Vector;

import sky.com.carogame.algorithm.Algorithms;
import sky.com.carogame.board.Cell;
import sky.com.carogame.board.WifiBoard;
import sky.com.carogame.service.WifiListenerThread;
import sky.com.carogame.service.WifiSender;
import sky.com.carogame.timer.GameTime;

public class WifiActivity extends AppCompatActivity {

	WifiBoard board;
	TextView tvTime;
	Algorithms algorithm;
	WifiListenerThread listener;
	WifiSender sender;
	String message = null;
	public static GameTime timer;
	/**
	 * The msg.what value the handler treats as an incoming bundle; 2 marks a failed send and
	 * GameTime.TIMER_MESSAGE marks a time-out.
	 */
	public static final int INPUT_MESSAGE = 1;
	/**
	 * Null means no peer. Refuse and End clear the address, and onStop and onDestroy send End only
	 * while it is set.
	 */
	public static String DEVICE_ADDRESS = null;
	/**
	 * Both ready flags start true. A loss or a time-out sets both false, and the countdown
	 * restarts only when each side is ready again, started by whichever side turns ready last.
	 */
	public static boolean THIS_DEVICE_READY = true;
	public static boolean REMOTE_DEVICE_READY = true;
	public static boolean MY_TURN;
	public static boolean PLAYING = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		board = new WifiBoard(this);
		board.cell_size = screenWidth / board.BOARD_WIDTH;
		algorithm = new Algorithms(board);

		RelativeLayout layout = new RelativeLayout(this);
		tvTime = new TextView(this);
		tvTime.setText("Time: 0");
		tvTime.setTextColor(Color.BLUE);

		RelativeLayout.LayoutParams rp;

		rp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		layout.addView(board);
		layout.addView(tvTime, rp);
		setContentView(layout);

		timer = new GameTime(GameTime.TOTAL_TIME, GameTime.COUNTDOWN_TIME, tvTime, handler);
		sender = new WifiSender(handler);
		listener = new WifiListenerThread(this, handler);
		listener.start();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_wifi, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		switch (id) {
		case R.id.mnuConnect:

			startActivityForResult(new Intent(this.getBaseContext(), WifiConnectionActivity.class), 0);
			return true;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			PLAYING = true;
		}

	}

	/**
	 * Returns the position of the first ':' in ss, or -1 if there is none; for "3:12" it returns
	 * 1.
	 */
	public int index(String ss) {
		char[] c2 = ss.toCharArray();
		for (int i = 0; i < c2.length; i++)
			if (c2[i] == ':')
				return i;
		return -1;
	}

	/**
	 * Applies a move received as "row:col": "3:12" gives row 3 and col 12. A missing colon, a
	 * non-number or a value off the board sets both to -1, and the move is ignored. Row is checked
	 * against BOARD_WIDTH and col against BOARD_HEIGHT.
	 */
	public void getCoordinate(String s) {
		int indexTemp, row, col;
		indexTemp = index(s);
		if (indexTemp != -1) {
			try {
				row = Integer.parseInt(s.substring(0, indexTemp));
				col = Integer.parseInt(s.substring(indexTemp + 1));
			} catch (NumberFormatException e) {
				row = col = -1;
			}
		} else
			row = col = -1;
		if (row < 0 || row >= board.BOARD_WIDTH || col < 0 || col >= board.BOARD_HEIGHT)
			row = col = -1;
		if (row != -1 && col != -1) {
			Cell temp = new Cell(row, col);
			// The move goes into the history and the cell grid before isWin, which runs on the
			// same board, checks the new cell.
			board.historyMove.add(temp);
			board.reInitManageCell(temp);
			// A winning move from the peer means this device lost. The history is wiped, both
			// ready flags drop and the loss dialog opens. Otherwise the countdown is restarted.
			if (algorithm.isWin(temp)) {
				board.historyMove = new Vector<Cell>();
				THIS_DEVICE_READY = false;
				REMOTE_DEVICE_READY = false;
				timer.cancel();
				notifyClose();
			}
			else {
				timer.cancel();
				timer.start();
			}
			board.invalidate();
		}
	}

	private void notifyClose() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setMessage(Html.fromHtml("Bạn đã thua "));
		builder.setPositiveButton("Tiếp tục", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Sends Ready off the main thread, then marks this side ready. The timer restarts
				// here only if the peer's Ready has already arrived; otherwise the handler's Ready
				// branch restarts it.
				new Thread(new Runnable() {
					public void run() {
						sender.sendData(DEVICE_ADDRESS, "Ready");
					}
				}).start();
				THIS_DEVICE_READY = true;
				if (REMOTE_DEVICE_READY) {
					timer.cancel();
					timer.start();
				}
				board.BOARD_WIDTH = 15;
				board.BOARD_HEIGHT = 15;
				board.initManageCell();
				board.invalidate();
			}
		});
		builder.show();
	}

	private void requestConnect() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setMessage(Html.fromHtml("Có yêu cẩu kết nối "));
		builder.setPositiveButton("Chấp nhận", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Accepting sends Accept, then sets PLAYING and MY_TURN from the sending thread.
				// The countdown starts at once, without waiting for Ready.
				new Thread(new Runnable() {
					public void run() {
						sender.sendData(DEVICE_ADDRESS, "Accept");
						PLAYING = true;
						MY_TURN = true;
					}
				}).start();
				timer.cancel();
				timer.start();
			}
		});
		builder.setNegativeButton("Từ chối", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				new Thread(new Runnable() {
					public void run() {
						sender.sendData(DEVICE_ADDRESS, "Refuse");
						// Clearing the address on refusal means onStop and onDestroy will not send
						// End to the refused device.
						DEVICE_ADDRESS = null;
					}
				}).start();
			}
		});
		builder.show();
	}

	private void notifyTimeOff() {
		AlertDialog.Builder builder = new AlertDialog.Builder(board.getContext());
		// MY_TURN decides whose clock ran out: if it is this side's turn, end_time_you_close is
		// shown, otherwise end_time_you_win.
		if (MY_TURN)
			builder.setMessage(getString(R.string.end_time_you_close));
		else
			builder.setMessage(getString(R.string.end_time_you_win));
		builder.setCancelable(false);
		builder.setPositiveButton("Tiếp tục", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				new Thread(new Runnable() {
					public void run() {
						sender.sendData(DEVICE_ADDRESS, "Ready");
					}
				}).start();
				THIS_DEVICE_READY = true;
				if (REMOTE_DEVICE_READY) {
					timer.cancel();
					timer.start();
				}
			}
		});
		builder.show();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INPUT_MESSAGE:
				message = "";
				if (msg.getData().containsKey("Coordinate:")) {
					message = msg.getData().get("Coordinate:").toString();
					// Drops the first 11 characters, the length of "Coordinate:", and trims,
					// leaving "row:col" for getCoordinate. MY_TURN is set only after the peer's
					// move is applied.
					message = message.substring(11);
					message = message.trim();
					getCoordinate(message);
					MY_TURN = true;
				}
				if (msg.getData().containsKey("Request")) {
					requestConnect();
				}
				if (msg.getData().containsKey("Accept")) {
					Toast.makeText(getApplicationContext(), "Đã được chấp nhận. Bắt đầu chơi ", Toast.LENGTH_SHORT)
							.show();
					timer.cancel();
					timer.start();
				}
				if (msg.getData().containsKey("Refuse")) {
					Toast.makeText(getApplicationContext(), "Đã bị từ chối", Toast.LENGTH_SHORT).show();
					PLAYING = false;
					DEVICE_ADDRESS = null;
				}
				if (msg.getData().containsKey("Ready")) {
					Toast.makeText(getApplicationContext(), "Thiết bị từ xa đã sẵn sàng\t", Toast.LENGTH_SHORT).show();
					REMOTE_DEVICE_READY = true;
					// The peer is ready, but the countdown restarts only if this side has already
					// pressed continue, so whichever side confirms last starts the clock.
					if (THIS_DEVICE_READY) {
						timer.cancel();
						timer.start();
					}
				}
				if (msg.getData().containsKey("End")) {
					Toast.makeText(getApplicationContext(), "Đã mất kết nối với thiết bị từ xa", Toast.LENGTH_SHORT)
							.show();
					DEVICE_ADDRESS = null;
					MY_TURN = false;
					PLAYING = false;
					board.historyMove = new Vector<Cell>();
					board.invalidate();
					timer.cancel();
				}
				if (msg.getData().containsKey("other")) {
					Toast.makeText(getApplicationContext(), "da nhan other", Toast.LENGTH_SHORT).show();
				}
				break;
			// sending failed
			case 2:
				String mess = msg.getData().getString("Notify").toString();
				Toast.makeText(getApplicationContext(), mess + "", Toast.LENGTH_SHORT).show();
				PLAYING = false;
				break;
			// time ran out
			case GameTime.TIMER_MESSAGE:
				// A time-out clears both ready flags before the dialog opens, then resets the
				// board to an empty 15x15 game; play resumes once both sides have sent Ready.
				THIS_DEVICE_READY = false;
				REMOTE_DEVICE_READY = false;
				notifyTimeOff();
				board.BOARD_WIDTH = 15;
				board.BOARD_HEIGHT = 15;
				board.historyMove = new Vector<Cell>();
				board.initManageCell();
				board.invalidate();
				break;
			}
		};
	};

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		if (DEVICE_ADDRESS != null) {
			new Thread(new Runnable() {
				public void run() {
					sender.sendData(DEVICE_ADDRESS, "End");
				}
			}).start();
			try {
				// Blocks the main thread for one second so the thread sending End can run before
				// the listener is cancelled below.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (listener != null) {
			listener.cancel();
			listener = null;
		}
		timer.cancel();
		board.invalidate();
		super.onStop();
	}

	@Override
	public void onStart() {
		// onStop cancels and nulls the listener, so returning to the activity starts a new one
		// here; on the first start, onCreate has already created it.
		if (listener == null) {
			listener = new WifiListenerThread(this, handler);
			listener.start();
		}
		super.onStart();
	}

	@Override
	public void onDestroy() {
		if (DEVICE_ADDRESS != null) {
			new Thread(new Runnable() {
				public void run() {
					sender.sendData(DEVICE_ADDRESS, "End");
				}
			}).start();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Returns the static flags to their starting values, since they would otherwise carry over
		// into the next WifiActivity.
		PLAYING = false;
		THIS_DEVICE_READY = true;
		REMOTE_DEVICE_READY = true;
		if (listener != null) {
			listener.cancel();
			listener = null;
		}
		timer.cancel();
		super.onDestroy();
	}
}
