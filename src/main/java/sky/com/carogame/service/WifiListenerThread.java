/*
 * Runs a background loop that receives UDP text datagrams on port 6012 and turns each one into a
 * handler message of type WifiActivity.INPUT_MESSAGE. The bundle key names the kind of packet.
 * Along the way it writes shared static state in WifiActivity, such as the peer address. It uses a
 * WifiSender to answer requests that arrive mid-game, and cancel ends the loop and resets that
 * shared state.
 */
package sky.com.carogame.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import sky.com.carogame.WifiActivity;

public class WifiListenerThread extends Thread {
    Handler handler;
    InetAddress serverAddress;
    DatagramSocket socket;
    String localHost;
    int bufferLength = 6000;
    byte[] inBuffer = new byte[bufferLength];
    byte[] outBuffer;
    DatagramPacket inDatagram;
    DatagramPacket outDatagram;
    WifiSender sender;

    public WifiListenerThread(Context context, Handler handler) {
        this.handler = handler;
        sender = new WifiSender(handler);
        try {
            socket = new DatagramSocket();
            inDatagram = new DatagramPacket(inBuffer, inBuffer.length);
        } catch (Exception e) {
            System.out.println("connect error!");
        }
    }

    @Override
    public void run() {
        try {
            if (socket != null)
                socket.close();
            // Port 6012 is the port WifiSender sends to. The unbound socket from the constructor
            // is closed first, so only this bound socket is read.
            socket = new DatagramSocket(6012);
            inDatagram = new DatagramPacket(inBuffer, inBuffer.length);
            while (true) {
                // A fresh zero-filled buffer on each pass keeps bytes from a longer earlier packet
                // out of this one. The trailing zeros are then removed by trim.
                inBuffer = new byte[inBuffer.length];
                inDatagram = new DatagramPacket(inBuffer, inBuffer.length);
                // Blocks until a packet arrives. Once cancel closes the socket this throws, and
                // the IOException handler ends the loop.
                socket.receive(inDatagram);
                String data = new String(inDatagram.getData()).trim();
                Log.d("test", "data: " + data);
                // Packets whose trimmed text is exactly abcd are dropped without posting anything.
                if (!data.equals("abcd")) {
                    String address = inDatagram.getAddress().toString();
                    Message m = new Message();
                    m.what = WifiActivity.INPUT_MESSAGE;
                    Bundle bundle = new Bundle();
                    if (data.equals("Request")) {
                        // While a game is running, the request is answered with Refuse at once and
                        // the screen gets Request1, so the stored peer address is kept.
                        if (!WifiActivity.PLAYING) {
                            bundle.putString("Request", data);
                            // substring(1) drops the leading slash that InetAddress.toString puts
                            // before the numeric address when no host name is attached.
                            WifiActivity.DEVICE_ADDRESS = address.substring(1);
                        } else {
                            bundle.putString("Request1", data);
                            sender.sendData(address.substring(1), "Refuse");
                        }
                    } else if (data.equals("Refuse")) {
                        bundle.putString("Refuse", data);
                    } else if (data.equals("Accept")) {
                        bundle.putString("Accept", data);
                        WifiActivity.DEVICE_ADDRESS = address.substring(1);
                    } else if (data.equals("Win")) {
                        bundle.putString("Win", data);
                    } else if (data.equals("Ready")) {
                        bundle.putString("Ready", data);
                    } else if (data.startsWith("End")) {
                        bundle.putString("End", data);
                    } else if (data.startsWith("Coordinate:")) {
                        bundle.putString("Coordinate:", data);
                    } else {
                        bundle.putString("other", "stop");
                    }
                    m.setData(bundle);
                    handler.sendMessage(m);
                }
            }
        } catch (IOException e) {
            System.out.println("IOException occurred.");
        }
    }

    /**
     * Closing the socket stops run only after run has opened its port socket. If called earlier,
     * run still replaces the socket and keeps listening.
     */
    public void cancel() {
        socket.close();
        WifiActivity.DEVICE_ADDRESS = null;
        WifiActivity.MY_TURN = false;
        WifiActivity.THIS_DEVICE_READY = true;
        WifiActivity.REMOTE_DEVICE_READY = true;
    }
}
