/*
 * Sends short text messages over UDP to port 6012, the port WifiListenerThread binds. sendData
 * sends to one address through a socket made in the constructor and reports failures to the
 * handler. sendPacket broadcasts to the subnet, using an address computed from the device's DHCP
 * info.
 */
package sky.com.carogame.service;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class WifiSender {
    Handler handler;
    InetAddress serverAddress;
    String localHost;
    DatagramSocket listenerSocket;
    int bufferLength = 6000;
    byte[] inBuffer = new byte[bufferLength];
    DatagramPacket inDatagram;

    public WifiSender(Handler handler) {
        this.handler = handler;
        try {
            listenerSocket = new DatagramSocket();
            inDatagram = new DatagramPacket(inBuffer, inBuffer.length);
        } catch (Exception e) {
            System.out.println("connect error!");
        }
    }

    /**
     * Returns whether the message was sent; a failure is also posted to the handler as message 2.
     */
    public boolean sendData(String address, String message) {
        try {
            // A numeric address string needs no lookup. Any failure, including a null socket left
            // by the constructor, lands in the catch and returns false.
            serverAddress = InetAddress.getByName(address);
            byte[] data = message.getBytes();
            DatagramPacket outDatagram =
                    new DatagramPacket(data, data.length, serverAddress, 6012);
            listenerSocket.send(outDatagram);
            return true;
        } catch (Exception e) {
            Message m = new Message();
            m.what = 2;
            Bundle bundle = new Bundle();
            // The bundle carries the exception's string form under the key Notify.
            bundle.putString("Notify", ("" + e));
            m.setData(bundle);
            // The board's sender has no handler.
            if (handler != null)
                handler.sendMessage(m);
            return false;
        }
    }

    InetAddress getBroadcastAddress(Context context) throws IOException {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wm.getDhcpInfo();

        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++)
            quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
        return InetAddress.getByAddress(quads);
    }


    public void sendPacket(Context context, String inputData) {
        // The socket is created unbound so reuse can be enabled before binding. Try-with-resources
        // closes it after each send, and any exception is only logged.
        try (DatagramSocket socket = new DatagramSocket(null)) {
            socket.setReuseAddress(true);
            socket.setBroadcast(true);
            byte[] sendData = inputData.getBytes();
            DatagramPacket sendPacket = new DatagramPacket(sendData, inputData.length(), getBroadcastAddress(context), 6012);
            socket.send(sendPacket);
            Log.d("test", "sent data: " + inputData);
        } catch (Exception e) {
            Log.e("test", "Exception: " + e);
        }
    }

}
