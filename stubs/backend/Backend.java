/*
 * One handler picks the reply by the exact request path. The three JSON files are read again on
 * every request, with ${base} replaced each time. Activation and deactivation get fixed replies.
 * /pdf/NAME.pdf is built from the pages.txt line whose first |-separated field is NAME, one page
 * for each field after it. Any other path gets a 404 with no body.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app's backend and content server, which can't be had here: a small program on
 * the JDK's own HTTP server. It serves configuration.json, the content JSON, api/getFeatures and the
 * PDFs (made from pages.txt, beside this file), each with its Content-Length, and builds every URL
 * in them from its own address. As the licence server, api/activate always refuses.
 * Run from the project folder: java stubs/backend/Backend.java PORT [DATA_FOLDER]
 */
public class Backend {
	private final Path data;
	private final String base;

	private Backend(Path data, int port) {
		this.data = data;
		this.base = "http://127.0.0.1:" + port + "/";
	}

	public static void main(String[] args) throws IOException {
		String url = start(Integer.parseInt(args[0]), Paths.get(args.length > 1 ? args[1] : "stubs/backend"));
		System.out.println("Backend stand-in at " + url);
	}

	/** Starts the server on the loopback address (port 0 picks a free one) and returns its base URL. */
	public static String start(int port, Path data) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		Backend backend = new Backend(data, server.getAddress().getPort());
		server.createContext("/", backend::handle);
		server.start();
		return backend.base;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = null;
		String type = "application/json";
		if (path.equals("/configuration.json")) {
			body = json("configuration.json");
		} else if (path.equals("/content/en.json")) {
			body = json("content.json");
		} else if (path.equals("/api/getFeatures")) {
			body = json("features.json");
		} else if (path.equals("/api/activate")) {
			body = "{\"success\": false}".getBytes(StandardCharsets.UTF_8);
		} else if (path.equals("/api/deactivate")) {
			body = "{\"success\": true}".getBytes(StandardCharsets.UTF_8);
		} else if (path.startsWith("/pdf/") && path.endsWith(".pdf")) {
			body = pdf(path.substring(5, path.length() - 4));
			type = "application/pdf";
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	private byte[] json(String name) throws IOException {
		return Files.readString(data.resolve(name)).replace("${base}", base).getBytes(StandardCharsets.UTF_8);
	}

	/** A PDF with one page a text of the document's line in pages.txt, or null for an unknown name. */
	private byte[] pdf(String name) throws IOException {
		for (String line : Files.readAllLines(data.resolve("pages.txt"))) {
			String[] parts = line.split("\\|");
			if (parts[0].equals(name)) {
				List<String> pages = new ArrayList<>(List.of(parts));
				pages.remove(0);
				return pdf(pages);
			}
		}
		return null;
	}

	private static byte[] pdf(List<String> pages) {
		List<String> objects = new ArrayList<>();
		objects.add("<< /Type /Catalog /Pages 2 0 R >>");
		StringBuilder kids = new StringBuilder();
		for (int i = 0; i < pages.size(); i++) kids.append(4 + 2 * i).append(" 0 R ");
		objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
		objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
		for (int i = 0; i < pages.size(); i++) {
			String text = "BT /F1 12 Tf 50 780 Td (" + pages.get(i) + ") Tj ET";
			objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
					+ (5 + 2 * i) + " 0 R >>");
			objects.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
		}
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		List<Integer> offsets = new ArrayList<>();
		for (int i = 0; i < objects.size(); i++) {
			offsets.add(pdf.length());
			pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
		}
		int xref = pdf.length();
		pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets) pdf.append(String.format("%010d 00000 n \n", offset));
		pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
	}
}
