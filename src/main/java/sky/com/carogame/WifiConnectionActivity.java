package sky.com.carogame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import sky.com.carogame.service.WifiSender;

/**
 * Asks for an IP, sends "Request" to it and, once it is sent, returns RESULT_OK. That makes
 * WifiActivity set PLAYING.
 */
public class WifiConnectionActivity extends Activity {

    WifiSender sender;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_connection);

        sender = new WifiSender(handler);

        Button btnConnect = (Button) findViewById(R.id.btnConnect);
        final EditText edtip = (EditText) findViewById(R.id.edtip);
        btnConnect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (edtip.getText().length() == 0) {
                    Toast.makeText(getApplicationContext(),
                            "Phải nhập địa chỉ IP vào", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // The send runs on a background thread. setResult and finish are called once
                    // the request is sent.
                    new Thread(new Runnable() {
                        public void run() {
                            String ip = edtip.getText().toString().trim();
                            // A failed send is reported through message 2 in the handler below, and
                            // the screen stays open for another address.
                            if (!sender.sendData(ip, "Request"))
                                return;
                            Intent returnIntent = getIntent();
                            setResult(RESULT_OK, returnIntent);
                            finish();
                        }
                    }).start();
                }
            }
        });
    }

    /**
     * Created with the activity, so its messages are handled on the UI thread, where toasts can be
     * shown.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // sending failed
                case 2:
                    String mess = msg.getData().getString("Notify").toString();
                    Toast.makeText(getApplicationContext(), "Error: " + mess,
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        };
    };
}
