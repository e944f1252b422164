// Stand-in for an eD2k server: answers UDP global searches (0xE3 0x98) on 127.0.0.1:PORT+4 with the
// files of ed2k-files.txt (NAME|BYTES|MD4|SOURCES a line) whose names hold every word of the keyword,
// case-insensitively, in one 0xE3 0x99 answer. Start by hand: java stubs/standin/Ed2kServer.java
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Locale;

public class Ed2kServer extends Thread {
	public static final int UDP_PORT = 4661 + 4;

	private final DatagramSocket socket;
	private final List<String> files;

	public Ed2kServer(String fileList) throws IOException {
		files = Files.readAllLines(Paths.get(fileList), StandardCharsets.UTF_8);
		socket = new DatagramSocket(UDP_PORT, InetAddress.getLoopbackAddress());
		setDaemon(true);
	}

	public void close() {
		socket.close();
	}

	@Override
	public void run() {
		byte[] buf = new byte[2048];
		while (!socket.isClosed()) {
			try {
				DatagramPacket request = new DatagramPacket(buf, buf.length);
				socket.receive(request);
				byte[] answer = answer(buf, request.getLength());
				if (answer != null)
					socket.send(new DatagramPacket(answer, answer.length, request.getSocketAddress()));
			} catch (IOException e) {
				// closed, or a bad packet: go on until closed
			}
		}
	}

	private byte[] answer(byte[] p, int len) {
		if (len < 5 || (p[0] & 0xFF) != 0xE3 || (p[1] & 0xFF) != 0x98 || p[2] != 0x01)
			return null;
		int n = Math.min(len - 5, (p[3] & 0xFF) | (p[4] & 0xFF) << 8);
		String[] words = new String(p, 5, n, StandardCharsets.UTF_8).toLowerCase(Locale.ROOT).trim().split("\\s+");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0xE3);
		out.write(0x99);
		for (String line : files) {
			String[] f = line.split("\\|");
			if (f.length < 4 || !matches(f[0].toLowerCase(Locale.ROOT), words))
				continue;
			for (int i = 0; i < 32; i += 2)
				out.write(Integer.parseInt(f[2].substring(i, i + 2), 16));
			writeInt(out, 0, 4); // client id
			writeInt(out, 0, 2); // client port
			writeInt(out, 3, 4); // tag count
			byte[] name = f[0].getBytes(StandardCharsets.UTF_8);
			writeTag(out, 0x02, 0x01);
			writeInt(out, name.length, 2);
			out.write(name, 0, name.length);
			writeTag(out, 0x03, 0x02);
			// Only the low four bytes of the size are sent. There is no tag for the high part,
			// which eD2k uses for files of 4 GiB or more.
			writeInt(out, Long.parseLong(f[1]), 4);
			writeTag(out, 0x03, 0x15);
			writeInt(out, Long.parseLong(f[3]), 4);
		}
		return out.size() > 2 ? out.toByteArray() : null;
	}

	private static boolean matches(String name, String[] words) {
		for (String w : words)
			if (!name.contains(w))
				return false;
		return true;
	}

	private static void writeTag(ByteArrayOutputStream out, int type, int id) {
		out.write(type);
		writeInt(out, 1, 2);
		out.write(id);
	}

	private static void writeInt(ByteArrayOutputStream out, long v, int bytes) {
		for (int i = 0; i < bytes; i++)
			out.write((int) (v >> (8 * i)) & 0xFF);
	}

	public static void main(String[] args) throws IOException {
		new Ed2kServer(args.length > 0 ? args[0] : "stubs/standin/ed2k-files.txt").run();
	}
}
