/*
 * Stand-in for the quick-scan server that MainService.QuickScan asks (its address is the
 * "scan_url" setting, by default R.string.scan_url). The real server cannot be had; this one
 * answers GET /<package name> from a folder of records: a file named after the package holds
 * its malware description and gives 200 with that text, a package with no file gives 404.
 *
 * Start: java -cp target/classes com.ais.backrun.server.ScanServer <port> <folder>
 */
package com.ais.backrun.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class ScanServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Scan server on http://127.0.0.1:" + server.getAddress().getPort()
                + "/ answering from " + new File(args[1]).getAbsolutePath());
    }

    /**
     * Starts the server on 127.0.0.1 (port 0 takes a free port) and returns it running.
     */
    public static HttpServer start(int port, final File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = exchange.getRequestURI().getPath().substring(1);
                File record = new File(folder, name);
                // Only a plain file name directly in the folder counts as a record.
                if ("GET".equals(exchange.getRequestMethod()) && !name.isEmpty()
                        && record.getName().equals(name) && record.isFile()) {
                    byte[] body = Files.readAllBytes(record.toPath());
                    exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
                    exchange.sendResponseHeaders(200, body.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                    out.close();
                } else {
                    exchange.sendResponseHeaders(404, -1);
                }
                exchange.close();
            }
        });
        server.start();
        return server;
    }
}
