/*
 * Returns either login data or registration data to whoever started it, then closes. Sign in packs
 * IP, username and password as ip//username//password under DATA with RESULT_LOGIN. The register
 * link starts RegisterActivity with request code 1. When that returns result 10, onActivityResult
 * passes its string on under "REGISTER" with RESULT_REGISTER, so a registration also closes this
 * screen.
 */
package sky.com.carogame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import sky.com.carogame.service.OnlineService;

public class SigninActivity extends Activity implements View.OnClickListener {

	private Button btnSignin;
	private EditText edPass;
	private EditText edUserName;	
	private TextView tvRegister;
	private TextView edIPServer;
	public static final String DATA = "DATA";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signin);
		
		btnSignin = (Button) findViewById(R.id.btSignin);
		edUserName = (EditText) findViewById(R.id.edUsername);
		edPass = (EditText) findViewById(R.id.edPassword);
		tvRegister = (TextView) findViewById(R.id.tvRegister);
		edIPServer = (TextView) findViewById(R.id.edIPServer);
		btnSignin.setOnClickListener(this);
		tvRegister.setOnClickListener(this);
	}

	// Create actionbar menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.signin, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		switch (id) {
		case R.id.btSignin:
			String ipServer = edIPServer.getText().toString();
			String username = edUserName.getText().toString();
			String pass = edPass.getText().toString();
			// An empty field shows a toast and leaves the screen open. The joined string below
			// uses the same order as RegisterActivity, with IP first.
			if (ipServer.length() == 0 || username.length() == 0 || pass.length() == 0) {
				Toast.makeText(getBaseContext(), "You have to enter to all edit Text", Toast.LENGTH_LONG).show();
			}
			else {
                Intent intent = new Intent();
                intent.putExtra(DATA, ipServer + "//" + username + "//" + pass);
                setResult(OnlineService.RESULT_LOGIN, intent);
                finish();
                                
			}			
			break;
		case R.id.tvRegister:
			Intent intent = new Intent(v.getContext(), RegisterActivity.class);
			// Request code 1 is the value onActivityResult checks; any other code here would cause
			// the registration result to be ignored.
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
	    if (requestCode == 1){
	        // 10 is the code RegisterActivity sets on success. Backing out gives RESULT_CANCELED,
	        // so the screen stays open, and data is read only in this branch.
	        if(resultCode == 10){
	        	String register = data.getStringExtra("REGISTER").toString();
	        	Toast.makeText(getBaseContext(), register, Toast.LENGTH_LONG).show();
	        	Intent returnIntent = new Intent();
	        	returnIntent.putExtra("REGISTER", register);
	        	setResult(OnlineService.RESULT_REGISTER, returnIntent);
	        	finish();
	        }
	    }
	}
}
