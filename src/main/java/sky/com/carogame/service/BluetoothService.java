package sky.com.carogame.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.UUID;

import sky.com.carogame.BluetoothActivity;

/**
 * Keeps at most one of each worker: AcceptThread listens as server, ConnectThread dials as client,
 * and ConnectedThread exchanges messages once a socket exists. start(), connect(), connected() and
 * stop() each cancel the other workers before starting their own, so calling one of them switches
 * the role.
 */
public class BluetoothService {

    BluetoothAdapter mBluetoothAdapter;

    Handler mmHandler;
    /**
     * Read and written under the service lock through setState/getState; AcceptThread.run also
     * reads it directly in its loop condition.
     */
    private int mState;
    // các trạng thái
    public static final int NONE_STATE = 0;
    public static final int ACCEPT_STATE = 1;
    public static final int CONNECT_STATE = 2;
    public static final int CONNECTED_STATE = 3;
    public static int SERVER_STATE = 4;// khi: connect->accept-...
    public static int CLIENT_STATE = 5;// khi: accept->connect-...


    private String NAME = "SERVICE";

    /**
     * Both devices must use this same UUID: the server publishes it in its service record and the
     * client looks it up there.
     */
    private UUID MY_UUID = UUID.fromString("1b94ff40-16d9-11e2-892e-0800200c9a66");

    private AcceptThread acceptThread = null;
    private ConnectThread connectThread = null;
    private ConnectedThread connectedThread = null;

    private String data = null;

    public BluetoothService(Context context, Handler mHandler) {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.mmHandler = mHandler;
        mState = NONE_STATE;
    }

    public synchronized void setState(int state) {
        mState = state;
    }

    public synchronized int getState() {
        return mState;
    }

    /**
     * Takes connectedThread under the lock, then writes outside it so a blocking socket write does
     * not hold the service lock. The message is dropped without notice unless the state is
     * CONNECTED_STATE.
     */
    public void write(String out) {
        ConnectedThread r;
        synchronized (this) {
            if (mState != CONNECTED_STATE)
                return;
            r = connectedThread;
        }
        //Hàm write của connectedThread sẽ được thực hiện thay vì hàm write(out)
        // của bluetoothService do đối tượng: r
        r.write(out);
    }

    //bắt đầu socket này tồn tại thì sẽ gửi để gọi bắt đầu 1 luồng
    public synchronized void start() {
        // Returns to listening. It cancels the client and connection threads but keeps an existing
        // AcceptThread rather than opening a second server socket.
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
        if (acceptThread == null) {
            acceptThread = new AcceptThread();
            acceptThread.start();
        }
        setState(ACCEPT_STATE);
    }

    // hàm kết nối(client)
    public synchronized void connect(BluetoothDevice device) {
        // Cancels the listener before dialing so this device acts only as client. An existing
        // ConnectThread is kept, so a second call while dialing does not switch to the new device.
        if (acceptThread != null) {
            acceptThread.cancel();
            acceptThread = null;
        }
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
        if (connectThread == null) {
            connectThread = new ConnectThread(device);
            connectThread.start();
        }
        setState(CONNECT_STATE);
    }

    /**
     * nhận kết nối(server)
     * @param socket the socket that use for the connection
     */
    public synchronized void connected(BluetoothSocket socket) {
        // hủy thread acceptThread
        if (acceptThread != null) {
            acceptThread.cancel();
            acceptThread = null;
        }
        // hủy threa connectThread
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }
        if (connectedThread == null) {
            connectedThread = new ConnectedThread(socket);
            connectedThread.start();
        }

        setState(CONNECTED_STATE);
    }

    // ngừng tất cả các thread lại
    public synchronized void stop() {
        if (acceptThread != null) {
            acceptThread.cancel();
            acceptThread = null;
        }
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
        setState(NONE_STATE);
    }

    /**
     * Server side: waits for one incoming connection, hands it to connected(), then stops
     * accepting.
     */
    private class AcceptThread extends Thread {
        //socket đối tượng shared giữa 2 thiết bị
        private final BluetoothServerSocket mmServerSocket;
        // luúc này gui tới serviceRecord sẽ tìm ra 2 GUID giống nhau
        public AcceptThread() {
            BluetoothServerSocket tmp = null;
            try {
                tmp = mBluetoothAdapter.listenUsingRfcommWithServiceRecord(NAME, MY_UUID);
            } catch (IOException e) {

            }
            mmServerSocket = tmp;
        }

        // luồng nên được bắt đầu khi trạng thái đang accepting
        public void run() {

            BluetoothSocket socket = null;

            // The loop also ends when accept() throws, which happens when cancel() closes the
            // server socket, and does not start when no server socket could be opened.
            while (mState != CONNECTED_STATE && mmServerSocket != null) {
                try {
                    socket = mmServerSocket.accept();
                } catch (IOException e) {
                    break;
                }
                if (socket != null) {
                    // The lock makes the role flags and connected() take effect together before
                    // another thread can change the state. The accepting side gets MY_TURN = true,
                    // so the server moves first.
                    synchronized (BluetoothService.this) {
                        BluetoothActivity.MY_TURN = true;
                        BluetoothActivity.isServer = true;
                        connected(socket);
                        try {
                            mmServerSocket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
            }
        }

        public void cancel() {
            try {
                if (mmServerSocket != null)
                    mmServerSocket.close();
            } catch (IOException e) {

            }
        }
    }

    private class ConnectThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final BluetoothDevice mmDevice;

        public ConnectThread(BluetoothDevice device) {
            mmDevice = device;
            BluetoothSocket tmp = null;
            try {
                //tạo socket rồi gửi tới máy bên kia
                tmp = device.createRfcommSocketToServiceRecord(MY_UUID);
            } catch (IOException e) {

            }
            mmSocket = tmp;
        }

        public void run() {
            data = "Đang kết nối đến thiết bị";
            Message msg = new Message();
            msg.what = BluetoothActivity.PROCCESS_MESSAGE_ID;
            Bundle b = new Bundle();
            b.putString(BluetoothActivity.PROCCESS, data);
            msg.setData(b);
            mmHandler.sendMessage(msg);

            // Discovery slows an RFCOMM connect, so it is stopped first.
            mBluetoothAdapter.cancelDiscovery();//dừng việc khám phá device

            try {
                // server: isServer = true
                // client: isServer = false
                BluetoothActivity.isServer = false;
                if (mmSocket == null)
                    throw new IOException("no socket");
                mmSocket.connect();// kiểm tra kết nối tới device
            } catch (IOException connectException) {
                // On failure this side goes back to listening, so the peer can connect to it
                // instead.
                notifyConnectError();
                try {
                    if (mmSocket != null)
                        mmSocket.close();// lỗi kết nối thì đóng sạy đi và khởi tạo lại
                } catch (IOException closeException) {

                }
                start();
                return;
            }
            synchronized (BluetoothService.this) {
                // Cleared before connected() so that connected() does not cancel this thread,
                // which would close mmSocket.
                connectThread = null;
            }
            // The client waits for the server's first move.
            BluetoothActivity.MY_TURN = false;
            connected(mmSocket);
        }

        public void cancel() {
            try {
                if (mmSocket != null)
                    mmSocket.close();
            } catch (IOException e) {

            }
        }
    }

    /**
     * Khi kết nối mới được tạo
     */
    private class ConnectedThread extends Thread {
        /**
         * writeUTF/readUTF frame each message as a 2-byte length plus modified UTF-8, so the peer
         * must write with writeUTF and one message is limited to 65535 encoded bytes.
         */
        private final DataInputStream mmInStream;
        private final DataOutputStream mmOutStream;
        private final BluetoothSocket mmSocket;

        public ConnectedThread(BluetoothSocket socket) {
            mmSocket = socket;
            DataInputStream tmpIn = null;
            DataOutputStream tmpOut = null;

            try {
                tmpIn = new DataInputStream(socket.getInputStream());
                tmpOut = new DataOutputStream(socket.getOutputStream());
            } catch (IOException e) {

            }
            mmInStream = tmpIn;
            mmOutStream = tmpOut;
        }

        public void run() {
            data = "Trò chơi đã bắt đầu";
            Message msg = new Message();
            msg.what = BluetoothActivity.PROCCESS_MESSAGE_ID;
            Bundle b = new Bundle();
            b.putString(BluetoothActivity.PROCCESS, data);
            msg.setData(b);
            mmHandler.sendMessage(msg);
            while (true) {
                try {
                    if (mmInStream == null)
                        throw new IOException("no input stream");
                    // After trimming, exactly "Ready" is sent under key "Ready". Any text longer
                    // than 5 characters is sent as a move under key "Coordinate:", with the colon
                    // part of the key. Both use INPUT_MESSAGE; other text of 5 characters or fewer is
                    // dropped.
                    String s = mmInStream.readUTF().trim();
                    if (s.equals("Ready")) {
                        Message msgready = new Message();
                        msgready.what = BluetoothActivity.INPUT_MESSAGE;
                        Bundle d = new Bundle();
                        d.putString("Ready", s);
                        msgready.setData(d);
                        mmHandler.sendMessage(msgready);
                    } else if (s.length() > 5) {
                        Message msgr = new Message();
                        msgr.what = BluetoothActivity.INPUT_MESSAGE;
                        Bundle d = new Bundle();
                        d.putString("Coordinate:", s);
                        msgr.setData(d);
                        mmHandler.sendMessage(msgr);
                    }
                } catch (IOException e) {
                    // Only the server side starts listening again, through
                    // notifyConnectionLostServer; the client side only reports the loss.
                    if (BluetoothActivity.isServer)
                        notifyConnectionLostServer();
                    else
                        notifyConnectionLostClient();
                    break;
                }
            }
        }

        public void write(String data) {
            try {
                mmOutStream.writeUTF(data);
            } catch (IOException e) {
                // Write failures are not sent to the handler; only the exception text is kept in
                // the shared data field.
                BluetoothService.this.data = e + "";
            }
        }

        public void cancel() {
            try {
                mmSocket.close();
            } catch (IOException e) {

            }
        }

    }
    
    /**
     * thông báo trạng thái giữ 2 thiết bị
     */
    public void notifyConnectError() {
        start(); // <- Error: bắt đầu lại kết nối đến serve-tức là tự động tìm kiếm
        Message msg = new Message();
        msg.what = BluetoothActivity.ERROR_MESSAGE;
        Bundle b = new Bundle();
        b.putString(BluetoothActivity.CONNECT_ERROR_MESSANGE, "Không thể kết nối đến thiết bị từ xa!\n");
        msg.setData(b);
        mmHandler.sendMessage(msg);
    }

    public void notifyConnectionLostServer() {
        // kích hoạt accept lại KHI SET ROLE SERVER
        start();
        Message msg = new Message();
        msg.what = BluetoothActivity.ERROR_MESSAGE;
        Bundle b = new Bundle();
        b.putString(BluetoothActivity.LOST_CONNECTION_MESSAGE, "Đã mất kết nối với thiết bị từ xa!_server\n");
        msg.setData(b);
        mmHandler.sendMessage(msg);
    }

    public void notifyConnectionLostClient() {
        Message msg = new Message();
        msg.what = BluetoothActivity.ERROR_MESSAGE;
        Bundle b = new Bundle();
        b.putString(BluetoothActivity.LOST_CONNECTION_MESSAGE, "Đã mất kết nối với thiết bị từ xa_client!\n");
        msg.setData(b);
        mmHandler.sendMessage(msg);
    }
}
