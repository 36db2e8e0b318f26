// Stand-in for a network (Wi-Fi) ESC/POS receipt printer, for tries on this machine; not used by
// the app. Run: java stubs/device/NetworkPrinter.java <port> <outFile>
package device;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

/**
 * Listens on 127.0.0.1:port. Each connection is one print job: its bytes are appended to outFile
 * as received, and its text (ESC/POS commands left out) is printed to standard output.
 */
public class NetworkPrinter {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path outFile = Paths.get(args[1]);
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            System.out.println("Printer listening on 127.0.0.1:" + port + ", writing to " + outFile);
            while (true) {
                try (Socket socket = server.accept()) {
                    byte[] data = socket.getInputStream().readAllBytes();
                    Files.write(outFile, data, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                    System.out.println("----- job of " + data.length + " bytes -----");
                    System.out.print(toText(data));
                    System.out.println("----- end of job -----");
                }
            }
        }
    }

    // Skips ESC x n and GS x n commands (GS ( k with its data) and carriage returns.
    static String toText(byte[] data) {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        int i = 0;
        while (i < data.length) {
            byte b = data[i];
            if (b == 0x1D && i + 4 < data.length && data[i + 1] == '(' && data[i + 2] == 'k') {
                i += 5 + (data[i + 3] & 0xFF) + (data[i + 4] & 0xFF) * 256;
            } else if (b == 0x1B || b == 0x1D) {
                i += 3;
            } else {
                if (b != '\r')
                    text.write(b);
                i++;
            }
        }
        return text.toString();
    }
}
