/*
 * Runs an HTTP server on a chosen port that handles one request per connection. GET gets the
 * stored HTML page, and POST with a multipart body has its file parts written to
 * ConstValue.uploadDir. startServer closes any earlier server, binds a new socket and starts an
 * accept thread that hands each connection to its own thread running serve; stopServer closes the
 * socket, which ends that loop. serve parses the request head, saveFiles walks the parts,
 * copyUntil streams each part up to the boundary and readLine reads CRLF lines. The socket and
 * page are static fields shared by all threads.
 */
package com.qualelio.vrplayerbox.modules.main.httpserver.server;

import com.qualelio.vrplayerbox.modules.main.httpserver.utils.ConstValue;
import com.qualelio.vrplayerbox.utils.LogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 局域网内的小 HTTP 服务：GET 返回上传页面，POST（multipart/form-data）把文件存进 ConstValue.uploadDir
 */
public class ServerRunner {
    private static String htmlSource = "";
    private static ServerSocket serverSocket;

    public static void setHtmlsource(String html) {
        htmlSource = html;
    }

    public static synchronized void startServer(int port) throws IOException {
        stopServer();
        final ServerSocket ss = new ServerSocket();
        // Reuse address lets a restart bind the same port again while the old connection is still
        // in TIME_WAIT.
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(port));
        serverSocket = ss;
        new Thread("wifi-server") {
            @Override
            public void run() {
                // Loops until stopServer closes this socket; accept then throws, and the loop test
                // sees the socket closed.
                while (!ss.isClosed()) {
                    try {
                        final Socket s = ss.accept();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(s);
                            }
                        }).start();
                    } catch (IOException e) {
                        // 关闭后 accept 抛出，结束
                    }
                }
            }
        }.start();
    }

    public static synchronized void stopServer() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException ignored) {
            }
            serverSocket = null;
        }
    }

    private static void serve(Socket s) {
        try (Socket socket = s) {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String requestLine = readLine(in);
            String contentType = "";
            for (String h; !(h = readLine(in)).isEmpty(); ) {
                // 13 is the length of "content-type:", so only the value after the colon is kept.
                if (h.toLowerCase(Locale.US).startsWith("content-type:")) contentType = h.substring(13).trim();
            }
            int code = 200;
            if (requestLine.startsWith("POST")) {
                // Takes the boundary, quoted or not, up to a quote or semicolon; boundary=----abc
                // gives ----abc. A POST without one is answered 400.
                Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
                if (m.find()) saveFiles(in, m.group(1));
                else code = 400;
            } else if (!requestLine.startsWith("GET")) {
                code = 405;
            }
            // Error replies carry an empty body; Content-Length counts UTF-8 bytes, not
            // characters.
            byte[] body = (code == 200 ? htmlSource : "").getBytes(StandardCharsets.UTF_8);
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            out.write(("HTTP/1.1 " + code + (code == 200 ? " OK" : " Error") + "\r\nContent-Type: text/html; charset=utf-8\r\nContent-Length: "
                    + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(body);
            out.flush();
        } catch (IOException e) {
            LogUtils.e("ServerRunner", e + "");
        }
    }

    /** multipart 正文：每个带 filename 的部分写成同名文件（只取文件名） */
    private static void saveFiles(InputStream in, String boundary) throws IOException {
        // Every boundary after the first is preceded by CRLF, so CRLF belongs to the delimiter and
        // never reaches the file; ISO-8859-1 maps each char to exactly one byte.
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        readLine(in); // 第一行 --boundary
        while (true) {
            String fileName = null;
            for (String h; !(h = readLine(in)).isEmpty(); ) {
                Matcher m = Pattern.compile("filename=\"([^\"]*)\"").matcher(h);
                // Backslashes become slashes before getName, so a path such as C:\dir\a.mp4 is cut
                // to a.mp4.
                if (m.find()) fileName = new File(m.group(1).replace('\\', '/')).getName();
            }
            // Parts without a file name, such as plain form fields, are read into memory and
            // dropped.
            OutputStream out = fileName == null || fileName.isEmpty() ? new ByteArrayOutputStream()
                    : new BufferedOutputStream(new FileOutputStream(new File(ConstValue.uploadDir, fileName)));
            boolean found;
            try {
                found = copyUntil(in, out, delim);
            } finally {
                out.close();
            }
            // After the delimiter, the rest of its line is "--" on the closing boundary and empty
            // before another part; reaching end of stream also stops.
            if (!found || readLine(in).startsWith("--")) return;
        }
    }

    /** 复制到分隔串为止（分隔串以 \r 开头，其余部分不含 \r） */
    private static boolean copyUntil(InputStream in, OutputStream out, byte[] delim) throws IOException {
        int matched = 0;
        for (int b; (b = in.read()) != -1; ) {
            // & 0xff turns the signed byte into 0 to 255 so it compares with what read returns.
            if (b == (delim[matched] & 0xff)) {
                if (++matched == delim.length) return true;
                continue;
            }
            // On a mismatch, the partly matched delimiter bytes were real data and are written
            // out. Only delim[0] is \r, so the current byte can restart a match only if it is \r.
            // With delimiter \r\n--X and input \r\n-\r\n--X, the second \r breaks the match after
            // three bytes, \r\n- is written, and matching restarts at 1 and completes.
            out.write(delim, 0, matched);
            matched = b == delim[0] ? 1 : 0;
            if (matched == 0) out.write(b);
        }
        return false;
    }

    /** 一行（去掉行尾的 \r\n），按 UTF-8 解码 */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        // Stops at \n or end of stream; at end of stream with nothing read it returns an empty
        // string, which also ends the header loops.
        for (int b; (b = in.read()) != -1 && b != '\n'; ) line.write(b);
        String s = new String(line.toByteArray(), StandardCharsets.UTF_8);
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }
}
