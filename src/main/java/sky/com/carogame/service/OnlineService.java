/*
 * Talks to a game server over a plain TCP socket on port 80: connect opens the socket, keeps a
 * DataOutputStream for sendData and starts a private reader thread. Each message is one
 * writeUTF/readUTF string whose fields are joined by "//". The reader dispatches on the first
 * field and passes the remaining fields to the handler hl under a matching code and key. The
 * reader answers some messages itself, with STATUS//NOTREADY or REPLY//DENY. sendData relies on s
 * and output, which connect sets.
 */
package sky.com.carogame.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

public class OnlineService {
    private DataOutputStream output;
    /**
     * Static, so one socket is shared by every instance, and each connect replaces it.
     */
    public static Socket s;
    /**
     * Static flags shared by every instance. The constructor resets them, and within this class
     * busy is set back to false only there. ready decides whether an incoming move is passed on or
     * answered with NOTREADY.
     */
    public static boolean myTurn, busy, ready;
    public static final String ONLINE = "ONLINE", OFFLINE = "OFFLINE";

    public static final String COORDINATE = "COORDINATE", PLAYER = "PLAYER", REGISTER = "REGISTER";
    public final String LOGIN = "LOGIN", SUCCESS = "SUCCESS",
            FAILURE = "FAILURE", ACCEPT = "ACCEPT", DENY = "DENY", REQUEST = "REQUEST",
            RSUCCESS = "RSUCCESS", RFAIL = "RFAIL", ERROR = "ERROR", CONTESTANT = "CONTESTANT",
            REPLY = "REPLY", STATUS = "STATUS", NREADY = "NOTREADY",
            EXIT = "EXIT", CLOSE = "CLOSE";
    /**
     * Field separator; String.split reads it as a regex, but "//" has no special characters, so
     * "COORDINATE//3//7" splits into COORDINATE, 3 and 7.
     */
    public static final String SYMBOL = "//";
    public static final int HLOGIN = 1, HREPLY = 2, HCOORDINATE = 3, HERROR = 4,
            HREGISTER = 5, RESULT_REGISTER = 6, RESULT_LOGIN = 7,
            RESULT_PLAYERLIST = 8, HPLAYER = 9, HCONTESTANT = 10, HSTATUS = 11;

    Handler hl;
    InputThread inputThread = null;
    public String contestant;

    public OnlineService(Handler hl) {
        this.hl = hl;
        myTurn = false;
        busy = false;
        ready = true;
        contestant = null;
    }

    public void showText(Context context) {
        Toast.makeText(context, "successful", Toast.LENGTH_LONG).show();
    }

    /**
     * new Socket connects synchronously, so this call blocks until the server answers or the
     * attempt fails. A failure is posted as HERROR with the exception text, and no reader is
     * started.
     */
    public void connect(String ip) {
        int port = 80;
        try {
            s = new Socket(ip, port);
            output = new DataOutputStream(s.getOutputStream());
            inputThread = new InputThread(s);
            inputThread.start();
        } catch (UnknownHostException e) {
            Log.i("UNknown Host", "khong thay host");
            handlerMS(HERROR, ERROR, e.toString());
        } catch (IOException e) {
            Log.i("IOException", "Loi nhap xuat");
            handlerMS(HERROR, ERROR, e.toString());
        }
    }
    /**
     * Closes the socket and both streams through the reader; does nothing when no reader was
     * created.
     */
    public void closeThread(){
        if(inputThread !=null)
            inputThread.close();
    }

    private void handlerMS(int code, String key, String value) {
        Message mess = new Message();
        Bundle bundle = new Bundle();
        mess.what = code;
        bundle.putString(key, value);
        mess.setData(bundle);
        hl.sendMessage(mess);

    }

    /**
     * Drops the data with no report when the socket is closed or not connected. On a write error
     * it posts HERROR and closes output.
     */
    public void sendData(String data) {
        try {
            if (!s.isClosed() && s.isConnected()) {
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

    /**
     * Reader that runs on its own thread and uses the outer class's handler, flags, output and
     * sendData.
     */
    private class InputThread extends Thread {
        Socket s;
        DataInputStream input;

        public InputThread(Socket s) {
            this.s = s;
        }

        public void run() {


            try {
                input = new DataInputStream(s.getInputStream());

                // The loop ends only through an exception; readUTF throws EOFException at the end
                // of the stream, and that is caught before the wider IOException.
                while (true) {
                    String msg = input.readUTF();
                    if (getFirstInfo(msg).equals(COORDINATE)) {
                        if (ready) {
                            // For "COORDINATE//3//7" the handler gets HCOORDINATE with COORDINATE
                            // = "3//7", the two fields joined again with SYMBOL.
                            handlerMS(HCOORDINATE, COORDINATE, getSecondInfo(msg) + SYMBOL + getThirdInfo(msg));
                        } else {
                            sendData("STATUS"+SYMBOL+"NOTREADY");
                        }
                    } else if (getFirstInfo(msg).equals(REPLY)) {
                        // "REPLY//ACCEPT//X" posts ACCEPT, stores X as contestant and sets busy;
                        // any other second field, even a missing one, posts DENY.
                        if (getSecondInfo(msg).equals(ACCEPT)) {
                            handlerMS(HREPLY, REPLY, ACCEPT);
                            contestant = getThirdInfo(msg);
                            busy = true;
                        } else {
                            handlerMS(HREPLY, REPLY, DENY);
                        }
                    } else if (getFirstInfo(msg).equals(CONTESTANT)) {
                        // "CONTESTANT//X" is taken and posted only when not busy. When busy it is
                        // declined at once with REPLY//DENY//X, and the handler is not told.
                        if (!busy) {
                            contestant = getSecondInfo(msg);
                            handlerMS(HCONTESTANT, CONTESTANT, contestant);
                            busy = true;
                        } else
                            sendData(REPLY + SYMBOL + DENY + SYMBOL + getSecondInfo(msg));

                    } else if (getFirstInfo(msg).equals(LOGIN)) {
                        handlerMS(HLOGIN, LOGIN, getSecondInfo(msg));
                    } else if (getFirstInfo(msg).equals(REGISTER)) {
                        handlerMS(HREGISTER, REGISTER, getSecondInfo(msg));
                    } else if (getFirstInfo(msg).equals(PLAYER)) {
                        handlerMS(HPLAYER, PLAYER, getSecondInfo(msg) + SYMBOL + getThirdInfo(msg));
                    } else if (getFirstInfo(msg).equals(STATUS)) {
                        handlerMS(HSTATUS, STATUS, getSecondInfo(msg));
                    } else {
                        // An unknown first field is forwarded whole under ERROR.
                        handlerMS(HERROR, ERROR, msg);
                    }
                }
            }catch(EOFException e)
            {
                // The end of the stream is reported, and the socket and streams are closed.
                handlerMS(HERROR, ERROR, e.toString());
                close();
            }
             catch (IOException e) {
                Log.i("IOException", "khong the khoi tao inputStream");
                handlerMS(HERROR, ERROR, e.toString()+" test");
                close();
                interrupt();
            }
        }

        private String getFirstInfo(String msg) {
            String[] arr = msg.split(SYMBOL);
            return arr[0];
        }

        private String getSecondInfo(String msg) {
            String[] arr = msg.split(SYMBOL);
            return arr.length > 1 ? arr[1] : "";
        }

        private String getThirdInfo(String msg) {
            String[] arr = msg.split(SYMBOL);
            return arr.length > 2 ? arr[2] : "";
        }

        private String getFourthInfo(String msg) {
            String[] arr = msg.split(SYMBOL);
            return arr.length > 3 ? arr[3] : "";
        }

        /**
         * Closing the socket makes a blocked readUTF throw, which ends run. The socket is closed
         * only while still open, so a second call skips that step. The outer class's output stream
         * is closed here as well.
         */
        public void close() {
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
            if (output != null)
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            interrupt();
        }
    }
}
