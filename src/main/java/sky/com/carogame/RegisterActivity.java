/*
 * Collects a name, password and server IP and returns them to the caller as one string. Clear
 * empties all three fields. Register checks the fields and, if none is empty, packs them as
 * ip//name//password under the extra "REGISTER" with result code 10, which SigninActivity waits
 * for.
 */
package sky.com.carogame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class RegisterActivity extends Activity implements View.OnClickListener {

	EditText edRName;
	EditText edRPass;
	EditText edRIPServer;
	Button btRegister;
	Button btClear;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		
		edRName = (EditText) findViewById(R.id.edRName);
		edRPass = (EditText) findViewById(R.id.edRPass);
		edRIPServer = (EditText) findViewById(R.id.edRIPServer);
		btRegister = (Button) findViewById(R.id.btRegister);
		btClear = (Button) findViewById(R.id.btClear);
		
		btRegister.setOnClickListener(this);
		btClear.setOnClickListener(this);
	}

	// Create actionbar menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.register, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btClear:
			edRName.setText("");
			edRPass.setText("");;
			edRIPServer.setText("");;
			
			break;
			
		case R.id.btRegister:
			// Only length is checked, so a field holding just spaces counts as filled; if any
			// field is empty, a toast and an early return keep the screen open.
			if (edRName.getText().length() == 0 || edRPass.getText().length() == 0 || edRIPServer.getText().length() == 0) {
				Toast.makeText(getBaseContext(), "Must Enter into all text field", Toast.LENGTH_LONG).show();
				return;
			}
			else {
				// Fields are joined with "//" in the order IP, name, password; for IP host, name u
				// and password p, the extra holds host//u//p.
				String data = edRIPServer.getText().toString() + "//" + edRName.getText().toString() + "//" + edRPass.getText().toString();
				Intent intent = new Intent();
				intent.putExtra("REGISTER", data);
				setResult(10, intent);
				finish();

			}
			break;
		default:
			break;
		}
		
		
	}

}
