/*
 * Stand-in for the online game's server, a host this project does not hold. It speaks what
 * OnlineService, OnlineActivity and OnlineBoard send and read: writeUTF/readUTF frames whose fields
 * are joined by "//". It keeps registered names and passwords in memory, tells players who come
 * and go, and passes invitations, replies, moves and game status between the two players of a game.
 *
 * Start it on this machine (port 80 unless another is given), then sign in with 127.0.0.1:
 *     java stubs/gameserver/GameServer.java [port]
 */
package gameserver;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GameServer {
    private static final String SYMBOL = "//";

    private final ServerSocket server;
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, Player> online = new ConcurrentHashMap<>();

    public GameServer(int port) throws IOException {
        server = new ServerSocket(port);
    }

    public static void main(String[] args) throws IOException {
        GameServer gameServer = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 80);
        System.out.println("Game server listening on port " + gameServer.server.getLocalPort());
        gameServer.serve();
    }

    /** Accepts players on a thread of its own, until close. */
    public void start() {
        Thread thread = new Thread(this::serve, "game-server");
        thread.setDaemon(true);
        thread.start();
    }

    public void close() throws IOException {
        server.close();
        for (Player player : online.values())
            player.socket.close();
    }

    private void serve() {
        try {
            while (true) {
                Player player = new Player(server.accept());
                Thread thread = new Thread(player, "game-server-player");
                thread.setDaemon(true);
                thread.start();
            }
        } catch (IOException closed) {
            // the server socket was closed
        }
    }

    private static String join(String... fields) {
        return String.join(SYMBOL, fields);
    }

    private class Player implements Runnable {
        final Socket socket;
        final DataOutputStream output;
        String name;
        Player partner;

        Player(Socket socket) throws IOException {
            this.socket = socket;
            output = new DataOutputStream(socket.getOutputStream());
        }

        synchronized void send(String frame) {
            try {
                output.writeUTF(frame);
                output.flush();
            } catch (IOException e) {
                // the reader of this player's connection ends it
            }
        }

        public void run() {
            try {
                DataInputStream input = new DataInputStream(socket.getInputStream());
                while (true)
                    handle(input.readUTF().split(SYMBOL));
            } catch (IOException ended) {
                leave();
            }
        }

        private String field(String[] fields, int index) {
            return fields.length > index ? fields[index] : "";
        }

        private void handle(String[] fields) {
            switch (fields[0]) {
                case "REGISTER":
                    boolean added = !field(fields, 1).isEmpty()
                            && passwords.putIfAbsent(fields[1], field(fields, 2)) == null;
                    send(join("REGISTER", added ? "SUCCESS" : "FAILURE"));
                    break;
                case "LOGIN":
                    login(field(fields, 1), field(fields, 2));
                    break;
                case "CONTESTANT": {
                    Player invited = online.get(field(fields, 1));
                    if (name != null && invited != null && invited != this)
                        invited.send(join("CONTESTANT", name));
                    else
                        send(join("REPLY", "DENY", field(fields, 1)));
                    break;
                }
                case "REPLY": {
                    Player inviter = online.get(field(fields, 2));
                    if (name == null || inviter == null)
                        break;
                    if (field(fields, 1).equals("ACCEPT")) {
                        partner = inviter;
                        inviter.partner = this;
                    }
                    inviter.send(join("REPLY", field(fields, 1), name));
                    break;
                }
                case "COORDINATE": {
                    Player contestant = online.get(field(fields, 1));
                    if (contestant != null)
                        contestant.send(join("COORDINATE", field(fields, 2), field(fields, 3)));
                    break;
                }
                case "STATUS":
                    if (partner == null)
                        break;
                    partner.send(join("STATUS", field(fields, 1)));
                    if (field(fields, 1).equals("EXIT"))
                        endGame();
                    break;
                default:
                    break;
            }
        }

        private void login(String who, String password) {
            boolean known = !who.isEmpty() && password.equals(passwords.get(who));
            if (name != null || !known || online.putIfAbsent(who, this) != null) {
                send(join("LOGIN", "FAILURE"));
                return;
            }
            name = who;
            send(join("LOGIN", "SUCCESS"));
            for (Player other : online.values()) {
                if (other != this) {
                    send(join("PLAYER", "ONLINE", other.name));
                    other.send(join("PLAYER", "ONLINE", name));
                }
            }
        }

        private void endGame() {
            if (partner != null && partner.partner == this)
                partner.partner = null;
            partner = null;
        }

        private void leave() {
            if (partner != null)
                partner.send(join("STATUS", "CLOSE"));
            endGame();
            if (name != null && online.remove(name, this)) {
                for (Player other : online.values())
                    other.send(join("PLAYER", "OFFLINE", name));
            }
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
