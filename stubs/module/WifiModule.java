/*
 * Stand-in for the charge controller's Wi-Fi module (a device, not rebuilt). Run it with
 * `java stubs/module/WifiModule.java [port]` (port 8080 by default); it listens on 127.0.0.1.
 * It holds the controller's status values, prints every command it receives, applies the DMD_
 * commands to those values, and answers each connection and each command with one status line:
 * DMD_DAT_ followed by the fifteen values, joined by "_".
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class WifiModule {

    /** system voltage, battery type, working mode, float, recovery and cut-off voltage, solar state,
     *  load switch, battery voltage, battery level, charging and load current, cumulative charge and
     *  discharge, battery temperature. */
    private static final String[] FACTORY = {"12V", "B1", "24", "14.4", "12.6", "10.8", "S1", "L1",
            "12.8", "80", "3.2", "1.5", "15.0", "20.0", "25"};

    private String[] values = FACTORY.clone();
    private String name = "KDY-Module";
    private String password = "12345678";

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        WifiModule module = new WifiModule();
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            System.out.println("module listening on 127.0.0.1:" + server.getLocalPort());
            while (true) {
                Socket client = server.accept();
                new Thread(() -> module.serve(client)).start();
            }
        }
    }

    private void serve(Socket client) {
        try (Socket socket = client;
             BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
             PrintWriter out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8)) {
            System.out.println("app connected");
            out.print(status() + "\r\n");
            out.flush();
            String command;
            while ((command = in.readLine()) != null) {
                System.out.println("received: " + command);
                apply(command);
                out.print(status() + "\r\n");
                out.flush();
            }
            System.out.println("app disconnected");
        } catch (IOException e) {
            System.out.println("link lost: " + e);
        }
    }

    private synchronized String status() {
        return "DMD_DAT_" + String.join("_", values);
    }

    private synchronized void apply(String command) {
        String[] parts = command.split("_");
        if (command.startsWith("DMD_SYS_") && parts.length == 5 && parts[4].startsWith("L")) {
            values[0] = parts[2];
            values[1] = parts[3];
            values[2] = parts[4].substring(1);
        } else if (command.startsWith("DMD_VOL_") && parts.length == 5) {
            values[3] = parts[2];
            values[4] = parts[3];
            values[5] = parts[4];
        } else if (command.startsWith("DMD_STA_") && parts.length == 4) {
            values[6] = parts[2];
            values[7] = parts[3];
        } else if (command.startsWith("DMD_NAM_")) {
            name = command.substring("DMD_NAM_".length());
            System.out.println("Wi-Fi name is now " + name);
        } else if (command.startsWith("DMD_PAS_")) {
            password = command.substring("DMD_PAS_".length());
            System.out.println("Wi-Fi password is now " + password);
        } else if (command.equals("DMD_CLE")) {
            values[12] = "0.0";
            values[13] = "0.0";
        } else if (command.equals("DMD_RST")) {
            values = FACTORY.clone();
        }
    }
}
