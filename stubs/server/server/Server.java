/* Plain stand-in for the app's backend server (the real one can't be had): JDK HTTP server on 127.0.0.1, data in memory, answers in the JSON envelope of net/Result. */
package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class Server {
    /** A success answer with its own message. */
    public static class Ok {
        final String msg;
        final Object data;

        public Ok(String msg, Object data) {
            this.msg = msg;
            this.data = data;
        }
    }

    public final Store store = new Store();
    private final Map<String, Handler> routes = new HashMap<>();
    private final Gson gson = new Gson();
    private HttpServer http;
    private ExecutorService executor;
    private static byte[] placeholder;

    private Server() {
        // one line per area
        ChatApi.register(this);
        AccountApi.register(this);
        SocialApi.register(this);
        GroupApi.register(this);
        CircleApi.register(this);
        RecordApi.register(this);
        AdvisoryApi.register(this);
        ChatStatusApi.register(this);
    }

    public static Server start(int port) {
        Server s = new Server();
        try {
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.http.createContext("/", s::handle);
        // one thread: requests are served one at a time, so the store needs no further care
        s.executor = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "server");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.executor);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The address under which a stored file (Store.putFile) is served. */
    public String url(String fileKey) {
        return baseUrl() + fileKey;
    }

    public void stop() {
        http.stop(0);
        executor.shutdown();
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            Handler handler = routes.get(path);
            if (handler != null) {
                answer(ex, handler, new Request(ex, path));
                return;
            }
            byte[] file = store.file(path);
            if (file == null && path.startsWith("avatar/show/")) {
                file = placeholder();
            }
            if (file != null) {
                send(ex, 200, type(file), file);
            } else {
                send(ex, 404, "application/json; charset=utf-8", envelope(0, "没有这个接口: " + path, null));
            }
        } finally {
            ex.close();
        }
    }

    private void answer(HttpExchange ex, Handler handler, Request req) throws IOException {
        int status = 200;
        byte[] body;
        try {
            Object data = handler.handle(req);
            if (data instanceof Ok) {
                body = envelope(1, ((Ok) data).msg, ((Ok) data).data);
            } else {
                body = envelope(1, "操作成功", data);
            }
        } catch (Fail f) {
            body = envelope(0, f.getMessage(), null);
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = envelope(0, "服务器错误: " + e, null);
        }
        send(ex, status, "application/json; charset=utf-8", body);
    }

    private byte[] envelope(int code, String msg, Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("msg", msg);
        if (data != null) {
            answer.put("data", data);
        }
        return gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String type(byte[] b) {
        if (b.length > 3 && b[0] == (byte) 0x89 && b[1] == 'P') {
            return "image/png";
        } else if (b.length > 2 && b[0] == (byte) 0xFF && b[1] == (byte) 0xD8) {
            return "image/jpeg";
        } else if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') {
            return "image/gif";
        }
        return "application/octet-stream";
    }

    /** A grey 64x64 PNG for avatars nobody uploaded. */
    private static synchronized byte[] placeholder() throws IOException {
        if (placeholder == null) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int[] pixels = new int[64 * 64];
            Arrays.fill(pixels, 0xB0B0B0);
            img.setRGB(0, 0, 64, 64, pixels, 0, 64);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            placeholder = out.toByteArray();
        }
        return placeholder;
    }

    public static void main(String[] args) {
        Server s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.baseUrl());
    }
}
