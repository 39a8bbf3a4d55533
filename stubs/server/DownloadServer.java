package server;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the launcher's download server, which can't be had here. Serves the files of a
 * folder and answers NAME.md5 with the MD5 of NAME, in hex.
 * Start: java stubs/server/DownloadServer.java FOLDER [PORT, default 8765]
 */
public class DownloadServer {
    public static String md5(byte[] data) throws NoSuchAlgorithmException {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    public static HttpServer start(File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring(1);
            boolean checksum = name.endsWith(".md5");
            File file = new File(folder, checksum ? name.substring(0, name.length() - 4) : name);
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
            try {
                body = (checksum && body != null) ? md5(body).getBytes() : body;
            } catch (NoSuchAlgorithmException e) {
                throw new IOException(e);
            }
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8765);
    }
}
