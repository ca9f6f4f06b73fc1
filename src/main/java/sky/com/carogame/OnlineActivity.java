/*
 * Plays caro online against a remote player through an OnlineService that reports server messages
 * to this activity's handler. onCreate creates the service and board and opens sign-in with
 * request code 1. Sign-in and register results connect the service and send LOGIN or REGISTER. A
 * pick from the player list (request code 2) sends an invitation. The handler reacts to login,
 * register, invite, reply, move, player-list and status messages with toasts, dialogs and board
 * updates. Game state is kept in static OnlineService flags: busy (in a game), myTurn and ready.
 * Every message uses "//" between fields.
 */
package sky.com.carogame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.Toast;

import java.util.Vector;

import sky.com.carogame.algorithm.Algorithms;
import sky.com.carogame.board.Cell;
import sky.com.carogame.board.OnlineBoard;
import sky.com.carogame.service.OnlineService;

public class OnlineActivity extends Activity {	
	public final int HCOORDINATE = 3;
	String result; 
	OnlineBoard onlineBoard; 
	Algorithms algorithm;
	public OnlineService onlineService;
	/**
	 * Static, so it can be reached without a reference to this activity; it is emptied on each
	 * onCreate and changed only by HPLAYER messages.
	 */
	public static Vector<String> playerList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//khoi tao service
		onlineService = new OnlineService(handler);
		onlineBoard = new OnlineBoard(this, onlineService);
		algorithm = new Algorithms(onlineBoard);		
			
		setContentView(R.layout.activity_online);		
		Button btn = new Button(getBaseContext());
		btn.setText("click here");
		
		playerList = new Vector<String>();
		
		// Sign-in opens at once with request code 1, so its result comes back to case 1 of
		// onActivityResult.
		Intent intent = new Intent(getBaseContext(),SigninActivity.class);
		
		startActivityForResult(intent,1);
		
		// Replaces the layout set above, so the board is what the user actually sees.
		setContentView(onlineBoard);
	}
	
	@Override
	protected void onActivityResult(int request,int result,Intent intent){
		
		super.onActivityResult(request, result, intent);
		switch(request){
		case 1:
			// DATA holds three "//"-separated fields. The first is passed to connect and the other
			// two follow LOGIN. For example "h//u//p" connects with "h" and sends "LOGIN//u//p".
			if(result==OnlineService.RESULT_LOGIN){			
			String str = intent.getStringExtra("DATA").toString();
			String[] userPass = str.split("//");
			onlineService.connect(userPass[0].toString());	
			onlineService.sendData("LOGIN//"+userPass[1]+"//"+userPass[2]);
			}
			else if(result==OnlineService.RESULT_REGISTER||result==10){
			String id = intent.getStringExtra("REGISTER").toString();	
			Toast.makeText(getBaseContext(),id, Toast.LENGTH_LONG).show();
			String[] userIdPass = id.split("//");
			onlineService.connect(userIdPass[0].toString());
			onlineService.sendData("REGISTER//"+userIdPass[1]+"//"+userIdPass[2]);
			}			
			break;
		case 2:			
			// While busy in a game the user must confirm leaving it before the invitation goes
			// out; otherwise CONTESTANT//id is sent at once.
			if(result==OnlineService.RESULT_PLAYERLIST){
				if(OnlineService.busy){
					exitNotify(intent.getStringExtra("PLAYER").toString());
				}
				else{
					String gamerId = intent.getStringExtra("PLAYER").toString();
					onlineService.sendData("CONTESTANT//"+gamerId);
					Toast.makeText(getBaseContext(), "sended request to "+gamerId, Toast.LENGTH_LONG).show();	
				}			
			}
			break;
		}
	}
	protected Handler handler = new Handler(){		
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case OnlineService.HLOGIN:
				//toast login success
				result = msg.getData().getString("LOGIN").toString();
				if(result.equals("SUCCESS"))	{
					Toast.makeText(getBaseContext(),"login successfully", Toast.LENGTH_LONG).show();
				}
				else {
					onlineService.closeThread();
					//toast login fail
					Toast.makeText(getBaseContext(),"Login fail. Let you try again", Toast.LENGTH_LONG).show();
					Intent intent = new Intent(getBaseContext(),SigninActivity.class);
					startActivityForResult(intent,1);
				}
				break;
			case OnlineService.HREPLY:
				//reply from client contestant(accpet or deny)				
				result = msg.getData().getString("REPLY");
				if(result.equals("ACCEPT")){
					Toast.makeText(getBaseContext()," have accepted your request", Toast.LENGTH_LONG).show();
				}
				else{
					Toast.makeText(getBaseContext(),"Contestant denied request", Toast.LENGTH_LONG).show();
				}
				break;
			// The payload is two "//"-separated integers naming the opponent's cell; drawPoint
			// places it.
			case OnlineService.HCOORDINATE:
				//receive coordinate from contestant
				result = msg.getData().getString("COORDINATE").toString();				
				if(result!=null){
					Toast.makeText(getBaseContext(),""+result, Toast.LENGTH_LONG).show();
					drawPoint(result);
					}
				break;
			case OnlineService.HERROR:
				//toast error								
				result = msg.getData().getString("ERROR");
				Toast.makeText(getBaseContext(), result, Toast.LENGTH_LONG).show();
				break;
			case OnlineService.HREGISTER:
				//toast register show
				result = msg.getData().getString("REGISTER").toString();
				// Both outcomes close the thread and reopen a screen with request code 1. Success
				// goes to sign-in and failure back to registration, so either result lands in case
				// 1 again.
				if(result.equals("SUCCESS")){
					Toast.makeText(getBaseContext(),"Register Success", Toast.LENGTH_LONG).show();
					Intent intent = new Intent(getBaseContext(),SigninActivity.class);
					startActivityForResult(intent,1);
					onlineService.closeThread();
				}
				else {
					Toast.makeText(getBaseContext(),"Register Fail. Try again", Toast.LENGTH_LONG).show();
					Intent intent = new Intent(getBaseContext(),RegisterActivity.class);
					startActivityForResult(intent,1);
					onlineService.closeThread();
				}
				break;
			case OnlineService.HPLAYER://lay playerlist
				result = msg.getData().getString("PLAYER").toString();
				// "ONLINE//x" adds x; any other first field removes x. add keeps duplicates, and
				// Vector.remove drops only the first match, doing nothing if x is absent.
				String[] player = result.split("//");
				if(player[0].equals("ONLINE")){
					playerList.add(player[1]);
				}
				else{
					playerList.remove(player[1]);
				}
				break;
			case OnlineService.HCONTESTANT:
				// ready stays false while the invitation dialog is open; either button sets it
				// back to true.
				OnlineService.ready = false;
				requestPlayerNotify();
				break;
			case OnlineService.HSTATUS:
				result = msg.getData().getString("STATUS").toString(); 
				if(result.equals("EXIT")){					
					playerExitedNotify();
				}
				else if(result.equals("CLOSE")){
					playerClosedNotify();
				}
				else{
					Toast.makeText(getBaseContext(),"Contestant not ready", Toast.LENGTH_LONG).show();
					OnlineService.myTurn = true;
					onlineBoard.historyMove = new Vector<Cell>();
					onlineBoard.invalidate();
				}
				break;
			}
		}
	}; //end handler	
	
	/**
	 * Expects "u//v". With fewer than two fields, or a field that is not an integer after
	 * trimming, the move is dropped silently. For example "3 // 7" places Cell(3, 7), records it,
	 * redraws and gives the turn back to this player.
	 */
	public void drawPoint(String result){
		//tach chuoi kiem tra xem hop ly 0 roi ve
		String[] location = result.split("//");
		if(location.length>1){
		int u;
		int v;
		try {
			u = Integer.parseInt(location[0].trim());
			v = Integer.parseInt(location[1].trim());
		} catch (NumberFormatException e) {
			return;
		}
		Cell tem = new Cell(u, v);
		onlineBoard.historyMove.add(tem);
		onlineBoard.reInitManageCell(tem);						
		onlineBoard.invalidate();
        OnlineService.myTurn = true;
        
        // The win check runs on the opponent's cell, so a win there means this player has lost.
        if (algorithm.isWin(tem)==true){loseNotify();}
		}	
	}	
	
	private void loseNotify(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(Html.fromHtml("You losed"));
		dialog.setCancelable(false);
		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//end game
				OnlineService.busy = true;
                OnlineService.myTurn = true;
				onlineBoard.historyMove = new Vector<Cell>();
                onlineBoard.invalidate();
			}
		});
		dialog.show();
	}
	
	private void exitNotify(final String id) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(Html.fromHtml("Do you want to exit from current caro board ?"));		
		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//send exit packet
				OnlineService.busy = false;
				OnlineService.myTurn = false;
				onlineBoard.historyMove = new Vector<Cell>();
                onlineBoard.invalidate();				
                onlineService.sendData("STATUS"+"//"+"EXIT");
                onlineService.sendData("CONTESTANT//"+id);
                Toast.makeText(getBaseContext(), "sended request to "+id, Toast.LENGTH_LONG).show();                
			}
		});
		dialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dialog.show();
	}
	
	private void playerExitedNotify(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(Html.fromHtml("Your contestant exited from current caro board."));
		dialog.setCancelable(false);
		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The exited and closed dialogs reset the same state: not busy, not this player's
				// turn, no contestant, empty board.
				OnlineService.busy = false;	
				OnlineService.myTurn = false;
				onlineService.contestant = null;
				onlineBoard.historyMove = new Vector<Cell>();
				onlineBoard.invalidate();
			}
		});
		dialog.show();
	}	
	
	private void playerClosedNotify(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(Html.fromHtml("Your contestant closed programs."));
		dialog.setCancelable(false);
		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				OnlineService.busy = false;	
				OnlineService.myTurn = false;
				onlineService.contestant = null;
				onlineBoard.historyMove = new Vector<Cell>();
				onlineBoard.invalidate();
			}
		});
		dialog.show();
	}
		
	private void requestPlayerNotify(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		// onlineService.contestant names the inviter, and the same value is echoed back in the
		// REPLY message.
		dialog.setMessage(Html.fromHtml("Have a request from "+ onlineService.contestant));
		dialog.setCancelable(false);
		dialog.setPositiveButton("Accepte", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//goi server
				onlineService.sendData("REPLY"+"//"+"ACCEPT"+"//"+onlineService.contestant);
				OnlineService.busy = true;
				OnlineService.myTurn = true;
				OnlineService.ready = true;
			}
		});
		dialog.setNegativeButton("Deny", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onlineService.sendData("REPLY"+"//"+"DENY"+"//"+onlineService.contestant);
				OnlineService.busy = false;	 
				OnlineService.ready = true;
			}
		});
		dialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.online, menu);
		return true;
	}	

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Handle item selection
	       switch (item.getItemId()) {	  	     
	          // Request code 2 routes the chosen player to case 2 of onActivityResult.
	          case R.id.mnGetList:	       
		       {
	    	     	Toast.makeText(getBaseContext(), "get List", Toast.LENGTH_LONG).show();	    	     	
	    	     	Intent intent = new Intent(getBaseContext(),PlayerListActivity.class);
	    	     	startActivityForResult(intent,2);
		       }
		       return true; 
	          case R.id.action_settings: 
	           {
	        	   // Shows the current ready flag as a toast; this item returns false like any
	        	   // unhandled one.
	        	   Toast.makeText(getBaseContext(),""+OnlineService.ready, Toast.LENGTH_LONG).show();
	           }
	    	     return false;
	       }		
	       return false;			
	}		
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Stops the service's thread once the activity is destroyed, so the connection does not
		// outlive it.
		onlineService.closeThread();
	}
}
