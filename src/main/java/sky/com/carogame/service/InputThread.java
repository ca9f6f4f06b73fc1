/*
 * Runs a reader thread on a TCP socket that is already connected, and lets callers write strings
 * back over the same socket. run posts an HLOGIN notice first, then reads until the stream fails
 * or ends, and then posts HERROR with the exception text and closes everything. sendData writes
 * with writeUTF and opens the output stream the first time it is used. Every report reaches the UI
 * as a Message whose what is a code and whose Bundle holds one key and value.
 */
package sky.com.carogame.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;

public class InputThread extends Thread {

    /**
     * Codes placed in Message.what; run sends HLOGIN when it starts, and HERROR is sent on any
     * read or write failure.
     */
    public static final int HLOGIN = 7, HREQUEST = 2, HCOORDINATE = 3, HERROR = 4,
            LOGINDATA = 5;

    // ngu nghia cac loai request va respond
    public final String LOGIN = "LOGIN", COORDINATE = "COORDINATE", SUCCESS = "SUCCESS",
            FAILURE = "FAILURE", ACCEPT = "ACCEPT", DENY = "DENY", REQUEST = "REQUEST",
            RSUCCESS = "RSUCCESS", RFAIL = "RFAIL", REGISTER = "REGISTER", ERROR = "ERROR";

    Socket s;
    DataInputStream input;
    DataOutputStream output;
    Handler handler;

    public InputThread(Socket s, Handler handler) {
        this.s = s;
        this.handler = handler;
    }

    /**
     * The start notice is posted before the input stream is opened, so the handler gets it even
     * when getInputStream throws.
     */
    public void run() {
        Message mess = new Message();
        Bundle bundle = new Bundle();
        mess.what = HLOGIN;
        bundle.putString("LOGIN", "DA BAT DAU THREAD");
        mess.setData(bundle);
        handler.sendMessage(mess);
        try {
            input = new DataInputStream(s.getInputStream());
            // Lines read here are discarded; the loop ends when an IOException is thrown, or at the
            // end of the stream.
            while (true) {
                if (input.readLine() == null)
                    throw new EOFException();
            }
        } catch (IOException e) {
            Log.i("IOException", "khong the khoi tao inputStream");
            handlerMS(HERROR, ERROR, e.toString());
            close();
            interrupt();
        }

    }

    /**
     * Splits on ':'; "A:B:C" gives "A", and text with no colon comes back whole.
     */
    private String getFirstInfo(String msg) {
        String[] arr = msg.split(":");
        return arr[0];
    }

    /**
     * Returns the second ':'-separated field, or "" when there is none: "A:B" gives "B", and "A"
     * gives "".
     */
    private String getSecondInfo(String msg) {
        String[] arr = msg.split(":");
        return arr.length > 1 ? arr[1] : "";
    }

    private String getThirstInfo(String msg) {
        String[] arr = msg.split(":");
        return arr.length > 2 ? arr[2] : "";
    }

    private String getFourthInfo(String msg) {
        String[] arr = msg.split(":");
        return arr.length > 3 ? arr[3] : "";
    }

    private void close() {
        // Closes the socket only while it is connected and open, then the input stream, then
        // interrupts this thread.
        if (s.isConnected() && !s.isClosed())
            try {
                s.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        if (input != null)
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        interrupt();
    }

    /**
     * Builds a new Message on each call, because a Message must not be reused once it has been
     * sent.
     */
    private void handlerMS(int code, String key, String value) {
        Message mess = new Message();
        Bundle bundle = new Bundle();
        mess.what = code;
        bundle.putString(key, value);
        mess.setData(bundle);
        handler.sendMessage(mess);
    }

    /**
     * Writes only while the socket is open and connected; otherwise the data is dropped with no
     * report. On a write error it posts HERROR and closes the output stream, but not the socket.
     */
    public void sendData(String data) {
        try {
            if (!s.isClosed() && s.isConnected()) {
                if (output == null)
                    output = new DataOutputStream(s.getOutputStream());
                output.writeUTF(data);
                output.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
            handlerMS(HERROR, ERROR, e.toString());
            try {
                if (output != null)
                    output.close();
            } catch (IOException io) {
                handlerMS(HERROR, ERROR, e.toString());
            }
        }
    }
}
