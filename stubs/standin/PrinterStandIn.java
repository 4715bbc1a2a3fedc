// Stand-in for the Zebra receipt printer reached over TCP: answers the SDK's language question
// (! U1 getvar "device.languages") and appends every print job to an output file. For local runs
// and tests only.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class PrinterStandIn {
	private static final String LANGUAGE_QUESTION = "! U1 getvar \"device.languages\"";
	private static final Object WRITE_LOCK = new Object();

	public static void main(String[] args) throws Exception {
		if (args.length != 3) {
			System.err.println("usage: PrinterStandIn PORT CPCL|ZPL OUTPUT-FILE");
			System.exit(2);
		}
		ServerSocket server = start(Integer.parseInt(args[0]), args[1], new File(args[2]));
		System.out.println("Printer stand-in (" + args[1].toUpperCase() + ") listening on 127.0.0.1:"
				+ server.getLocalPort() + ", writing jobs to " + args[2]);
		Thread.currentThread().join();
	}

	public static ServerSocket start(int port, String language, File out) throws IOException {
		String lang = language.trim().toLowerCase();
		if (!lang.equals("cpcl") && !lang.equals("zpl"))
			throw new IllegalArgumentException("language must be CPCL or ZPL: " + language);
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		daemon(() -> {
			while (!server.isClosed()) {
				try {
					Socket client = server.accept();
					daemon(() -> serve(client, lang, out));
				} catch (IOException e) {
					// closed: stop accepting
				}
			}
		});
		return server;
	}

	private static void serve(Socket client, String lang, File out) {
		try (Socket s = client) {
			InputStream in = s.getInputStream();
			ByteArrayOutputStream job = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) != -1) {
				job.write(b);
				if (b == '\n')
					break;
			}
			String first = job.toString(StandardCharsets.ISO_8859_1).replaceAll("[\r\n]+$", "");
			if (first.equals(LANGUAGE_QUESTION)) {
				job.reset();
				OutputStream o = s.getOutputStream();
				o.write(("\"" + lang + "\"\r\n").getBytes(StandardCharsets.US_ASCII));
				o.flush();
			}
			in.transferTo(job);
			if (job.size() > 0) {
				synchronized (WRITE_LOCK) {
					File dir = out.getAbsoluteFile().getParentFile();
					if (dir != null)
						dir.mkdirs();
					try (FileOutputStream f = new FileOutputStream(out, true)) {
						job.writeTo(f);
					}
				}
			}
		} catch (IOException e) {
			System.err.println("Printer stand-in: connection failed: " + e.getMessage());
		}
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "printer-stand-in");
		t.setDaemon(true);
		t.start();
	}
}
