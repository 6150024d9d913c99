/*
 * Stand-in for the PC receiver program, which is not here: own code written from what the app's
 * sendh264 sends. It prints the QR text to scan, then takes uploads one at a time and prints each
 * message. Run: java stubs/receiver/Receiver.java [port, 5459] [file to append the H.264 to]
 */
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.SocketException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class Receiver {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 5459;
        OutputStream file = args.length > 1 ? new FileOutputStream(args[1], true) : null;
        try (ServerSocket server = new ServerSocket(port)) {
            System.out.println("scan: 127.0.0.1:" + port + "?name=receiver");
            while (true) {
                try (Socket socket = server.accept()) {
                    System.out.println("upload from " + socket.getRemoteSocketAddress());
                    receive(new DataInputStream(new BufferedInputStream(socket.getInputStream())), file);
                }
            }
        }
    }

    /**
     * Every message: four zero bytes, a little-endian length, the payload. The first is userinfo.
     */
    private static void receive(DataInputStream in, OutputStream file) throws IOException {
        int video = 0;
        int sound = 0;
        boolean first = true;
        try {
            while (true) {
                in.readInt();
                byte[] payload = new byte[littleEndian(in)];
                in.readFully(payload);
                ByteBuffer buffer = ByteBuffer.wrap(payload);
                if (first) {
                    // head length, head JSON, body length, body JSON, lengths little-endian
                    buffer.order(ByteOrder.LITTLE_ENDIAN);
                    String head = text(buffer, buffer.getInt());
                    String body = text(buffer, buffer.getInt());
                    System.out.println("control " + head + " " + body);
                    first = false;
                } else if (payload.length >= 4 && buffer.getInt() == 2) {
                    sound++;
                    System.out.println("sound " + (payload.length - 4) + " bytes");
                } else {
                    video++;
                    System.out.println("h264 " + payload.length + " bytes, NAL type " + nalType(payload));
                    if (file != null) {
                        file.write(payload);
                        file.flush();
                    }
                }
            }
        } catch (EOFException | SocketException e) {
            System.out.println("disconnected: " + video + " video frames, " + sound + " sound frames");
        }
    }

    private static int littleEndian(DataInputStream in) throws IOException {
        return Integer.reverseBytes(in.readInt());
    }

    private static String text(ByteBuffer buffer, int length) {
        byte[] bytes = new byte[length];
        buffer.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * The type of the first NAL unit after a 00 00 01 start code, or of the first byte without one.
     */
    private static int nalType(byte[] payload) {
        for (int i = 0; i + 3 < payload.length; i++) {
            if (payload[i] == 0 && payload[i + 1] == 0 && payload[i + 2] == 1) {
                return payload[i + 3] & 0x1f;
            }
        }
        return payload.length > 0 ? payload[0] & 0x1f : -1;
    }
}
