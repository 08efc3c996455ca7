/*
 * Stand-in for the hot-patch update server, which can't be had here: a small HTTP server on
 * 127.0.0.1 (the JDK's HttpServer). /update answers the update XML that UpdateRequester parses,
 * computed from the patch file it serves (the version and version code it was given, the file's
 * MD5, its download address); /patch serves that file, from the offset a Range header asks for.
 * Point the system property hotpatch.update.server at address().
 */
package com.zalvetro.hotpatch;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zalvetro.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class UpdateServer {

    // The Range header of every patch download, null where none was sent
    public final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;

    public UpdateServer(final File patch, final String version, final String versionCode) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/update", exchange -> answer(exchange, 200, ("<YunOS_Update><UPDATE_Info>"
                + "<Error>NoError</Error><list><item><Version>" + version + "</Version><VersionCode>"
                + versionCode + "</VersionCode><DownloadMd5>" + FileUtil.getFileDigest(patch, "MD5")
                + "</DownloadMd5><DownloadUrl>" + base() + "/patch</DownloadUrl><OssDownloadUrl>"
                + base() + "/patch</OssDownloadUrl></item></list></UPDATE_Info></YunOS_Update>").getBytes()));
        server.createContext("/patch", exchange -> {
            byte[] content = Files.readAllBytes(patch.toPath());
            String range = exchange.getRequestHeaders().getFirst("Range");
            ranges.add(range);
            int from = 0;
            if (range != null && range.startsWith("bytes=")) {
                from = Math.min(content.length, Integer.parseInt(range.substring(6, range.indexOf('-'))));
            }
            if (from > 0) {
                exchange.getResponseHeaders().add("Content-Range",
                        "bytes " + from + "-" + (content.length - 1) + "/" + content.length);
            }
            answer(exchange, from > 0 ? 206 : 200, Arrays.copyOfRange(content, from, content.length));
        });
        server.start();
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String address() {
        return base() + "/update";
    }

    public void stop() {
        server.stop(0);
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
