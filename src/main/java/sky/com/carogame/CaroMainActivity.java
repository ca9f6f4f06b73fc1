/*
 * Main menu that starts each game mode: play against the phone, two people on one device, over
 * Bluetooth, or over Wi-Fi. The Bluetooth button first checks that the device has an adapter and
 * that it is switched on, and only then opens the Bluetooth game. The Wi-Fi button turns Wi-Fi on
 * if needed before opening the Wi-Fi screen. The options menu opens online play or the about
 * screen.
 */
package sky.com.carogame;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import sky.com.carogame.service.WifiSender;

public class CaroMainActivity extends Activity {
	BluetoothAdapter mBluetoothAdapter  ;
	WifiSender sender;
	private WifiManager wifiManager;  
	/**
	 * Passes every message on to default handling; it exists so the WifiSender created in onCreate
	 * has a handler to post to.
	 */
	private Handler handler= new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
		
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_caro_main);
		sender = new WifiSender(handler);
		//khoi tao adapter
		mBluetoothAdapter  = BluetoothAdapter.getDefaultAdapter();
		wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		
			findViewById(R.id.imv1Player).setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CaroMainActivity.this, PhoneActivity.class);  
				// Request codes 0 and 2 are used for the game screens, but this activity does not
				// override onActivityResult, so their results get only the default handling.
				startActivityForResult(intent, 0);
			}
			
		});
		findViewById(R.id.imv2Player).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CaroMainActivity.this, HumanActivity.class);  
				startActivityForResult(intent, 0);
			}
			
		});
		findViewById(R.id.imvViaBluetooth).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				//kiem tra bluetooth adapter
				if (mBluetoothAdapter == null) {
			        // Device does not support Bluetooth
					Toast.makeText(getApplicationContext(), getString(R.string.not_support_bluetooth), Toast.LENGTH_SHORT).show();;
			    }
				else if (!mBluetoothAdapter.isEnabled()) {//neu ko cho phep
				     // When Bluetooth is off this tap only asks the user to enable it; the
				     // Bluetooth game opens on a later tap, once isEnabled reports true.
				     Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				     startActivityForResult(enableBtIntent, BluetoothActivity.REQUEST_ENABLE_BT);
				}
				else{
					Intent intent = new Intent(CaroMainActivity.this, BluetoothActivity.class);
					startActivityForResult(intent, 0);
				}
			}
		});
		findViewById(R.id.imvViaWifi).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				
				if(!wifiManager.isWifiEnabled())
				{
					// Wi-Fi is switched on without waiting for it to come up; the Wi-Fi screen is
					// opened straight after.
					wifiManager.setWifiEnabled(true);
				}
				Intent intent = new Intent(CaroMainActivity.this, WifiActivity.class);
				startActivityForResult(intent, 2);
			}
		});
		
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_caro_main, menu);
		return true;
	}
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Only the online and about items are handled here and return true; any other item falls
		// through to the base class.
		switch (item.getItemId()) {
		case R.id.mnOnline:
			startActivity(new Intent(CaroMainActivity.this, OnlineActivity.class));
			return true;
		case R.id.mnAbout:
			startActivity(new Intent(CaroMainActivity.this, AboutMeActivity.class));
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
}
