/*
 * Lets the user pick a Bluetooth device and hands its address back to the activity that opened
 * this screen. onCreate first lists the bonded devices. It then registers a receiver that appends
 * each unbonded device that discovery finds, and wires the scan button to restart discovery. All
 * entries live in one adapter as "name\naddress". Tapping an entry stops discovery, returns the
 * entry's trailing address under DEVICE_NAME with RESULT_OK and finishes. onDestroy unregisters
 * the receiver and stops any scan still running.
 */
package sky.com.carogame;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.Set;

public class BluetoothDeviceListActivity extends Activity {
	/**
	 * Extra key for the result; the value stored under it is the tail of the chosen entry, which
	 * is the device address rather than its name.
	 */
	public static String DEVICE_NAME="devicename";
	/**
	 * Shared by the bonded listing, the discovery receiver and the click handler; each entry is
	 * the device name, a newline, then the address.
	 */
	ArrayAdapter<String> mPairedDeviceList;
	BluetoothAdapter bluetoothAdapter;
	BluetoothActivity main;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);         
	    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	    setContentView(R.layout.bluetooth_device_list);
	    main= new BluetoothActivity();
	    mPairedDeviceList = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1);
	    ListView lvdevice = (ListView) findViewById(R.id.lvdevice);
	    Button btnscan = (Button) findViewById(R.id.btnscan);
	    lvdevice.setAdapter(mPairedDeviceList);
	    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	    //Tim cac devices da ket noi
	    Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
	    if (pairedDevices.size() > 0) {
	        // Loop through paired devices
	        for (BluetoothDevice device : pairedDevices) {
	            // Add the name and address to an array adapter to show in a ListView
	            mPairedDeviceList.add(device.getName() + "\n" + device.getAddress());
	        }
	    }
	    //Tim kiem cac devices
	    IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
	    registerReceiver(mReceiver, filter);
	    btnscan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A scan already in progress is cancelled first, so each tap starts discovery over
				// from the beginning.
				if (bluetoothAdapter.isDiscovering()) {
				    bluetoothAdapter.cancelDiscovery();
				}
				bluetoothAdapter.startDiscovery();
			}
		});
	    lvdevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	 
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
	                // Discovery is stopped before returning so the scan does not keep running
	                // after this screen closes.
	                bluetoothAdapter.cancelDiscovery();
	                //goi intent
	                Intent result = new Intent();
	                String info = mPairedDeviceList.getItem(position);
	                // Entries end with the address, which in colon form such as
	                // "AA:BB:CC:DD:EE:FF" is 17 characters. So "Phone\nAA:BB:CC:DD:EE:FF" yields
	                // just "AA:BB:CC:DD:EE:FF", whatever the name's length.
	                result.putExtra(DEVICE_NAME, info.substring(info.length() - 17));
	                setResult(Activity.RESULT_OK, result);
	                finish();
	            }
	        });

	}
	// Create a BroadcastReceiver for ACTION_FOUND
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        // When discovery finds a device
	        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
	            // Get the BluetoothDevice object from the Intent
	            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	            // Add the name and address to an array adapter to show in a ListView
	            if(device.getBondState()!=BluetoothDevice.BOND_BONDED
	                    && mPairedDeviceList.getPosition(device.getName() + "\n" + device.getAddress()) < 0)
	            mPairedDeviceList.add(device.getName() + "\n" + device.getAddress());
	        }
	    }
	};
	@Override
	protected void onDestroy() {
	    // Undoes the registration made in onCreate; discovery is also cancelled so it does not
	    // outlive the activity.
	    unregisterReceiver(mReceiver);
	    if (bluetoothAdapter != null) {
	        bluetoothAdapter.cancelDiscovery();
	    }
	    super.onDestroy();
	}
}
