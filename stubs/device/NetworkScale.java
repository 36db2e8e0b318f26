/*
 * Stand-in for a network (Wi-Fi) weighing scale, for tries on this machine only. It listens on a
 * TCP port of this machine and sends each client the weight reading, one line ("  1.250 kg" and
 * CR LF), every half second until the client leaves.
 *
 *   java stubs/device/NetworkScale.java <port> [reading]     (default reading: "  1.250 kg")
 */
package device;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class NetworkScale {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        String reading = args.length > 1 ? args[1] : "  1.250 kg";
        byte[] line = (reading + "\r\n").getBytes(StandardCharsets.US_ASCII);
        try (ServerSocket serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            System.out.println("Scale on " + serverSocket.getLocalSocketAddress() + " sending \"" + reading + "\"");
            while (true) {
                Socket client = serverSocket.accept();
                System.out.println("Client " + client.getRemoteSocketAddress());
                new Thread(() -> send(client, line)).start();
            }
        }
    }

    private static void send(Socket client, byte[] line) {
        try (Socket socket = client; OutputStream outputStream = socket.getOutputStream()) {
            while (true) {
                outputStream.write(line);
                outputStream.flush();
                Thread.sleep(500);
            }
        } catch (IOException | InterruptedException e) {
            System.out.println("Client " + client.getRemoteSocketAddress() + " left");
        }
    }
}
