/*
 * Stand-in for the app's servers (newsapi.example, cms.example) and for Qiniu's upload host, used by the tests.
 * One HTTP server on 127.0.0.1 that the app reaches as its HTTP proxy (http.proxyHost / http.proxyPort):
 * it dispatches on the path of the absolute request URI and keeps its state in memory.
 * It prints one line for each request it serves.
 */
package com.raltetix.news.binzhourb.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class StandInServer {

    /** Phone number → password; a phone's first login registers it. */
    public final Map<String, String> passwords = new LinkedHashMap<>();
    /** Session id → phone number. */
    public final Map<String, String> sessions = new HashMap<>();
    /** Phone number + "/" + platform → IsBind. */
    public final Map<String, String> bindings = new HashMap<>();
    /** Each story: its form fields, and the names of its zip's entries under "ZipEntries". */
    public final List<Map<String, Object>> stories = new ArrayList<>();
    /** Qiniu key → the uploaded bytes. */
    public final Map<String, byte[]> files = new HashMap<>();

    private final Set<String> uploadTokens = new HashSet<>();
    private final Map<String, ByteArrayOutputStream> blocks = new HashMap<>();
    private final Gson gson = new Gson();
    private final HttpServer server;

    public StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath().replaceAll("/+", "/");
        byte[] body = exchange.getRequestBody().readAllBytes();
        int status = 200;
        Object answer;
        try {
            if (path.startsWith("/api/")) {
                answer = api(path, uri, exchange, body);
            } else if (!uploadTokens.contains(uploadToken(exchange, body))) {
                status = 401;
                answer = Map.of("error", "invalid upload token");
            } else {
                answer = upload(path, exchange, body);
            }
            if (answer == null) {
                status = 404;
                answer = Map.of("error", "not found");
            }
        } catch (RuntimeException e) {
            status = 400;
            answer = Map.of("error", String.valueOf(e));
        }
        System.out.println("stand-in server: " + exchange.getRequestMethod() + " " + uri + " -> " + status);
        byte[] out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private Object api(String path, URI uri, HttpExchange exchange, byte[] body) throws IOException {
        switch (path) {
            case "/api/Auth/Login":
                return login(json(body));
            case "/api/Auth/BindThirdApp":
                return bind(json(body));
            case "/api/Article/GetQiniuInfo":
                return qiniuToken(sessions.get(query(uri).get("Token")));
            case "/api/Article/ApplyArticle":
                return apply(multipart(exchange, body));
            default:
                return null;
        }
    }

    private Object login(Map<String, String> param) {
        String tel = param.get("Tel");
        String known = passwords.putIfAbsent(tel, param.get("Password"));
        if (known != null && !known.equals(param.get("Password"))) {
            return Map.of("Code", 1, "Message", "密码错误");
        }
        String session = UUID.randomUUID().toString();
        sessions.put(session, tel);
        int userId = new ArrayList<>(passwords.keySet()).indexOf(tel) + 1;
        return Map.of("Code", 0, "Message", "登录成功", "SessionId", session, "UserId", userId, "Tel", tel);
    }

    private Object bind(Map<String, String> param) {
        String tel = sessions.get(param.get("SessionId"));
        if (tel == null) {
            return Map.of("Code", 1, "Message", "登录已失效，请重新登录");
        }
        bindings.put(tel + "/" + param.get("Platform"), param.get("IsBind"));
        return Map.of("Code", 0, "Message", "1".equals(param.get("IsBind")) ? "绑定成功" : "解除绑定成功");
    }

    private Object qiniuToken(String tel) {
        if (tel == null) {
            return Map.of("Result", false, "Message", "登录已失效，请重新登录");
        }
        long deadline = System.currentTimeMillis() / 1000 + 3600;
        String policy = "{\"scope\":\"news\",\"deadline\":" + deadline + "}";
        String token = "standin:" + UUID.randomUUID() + ":"
                + Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
        uploadTokens.add(token);
        return Map.of("Result", true, "Token", token);
    }

    private Object apply(Map<String, byte[]> parts) throws IOException {
        Map<String, Object> story = new HashMap<>();
        for (Map.Entry<String, byte[]> part : parts.entrySet()) {
            story.put(part.getKey(), new String(part.getValue(), StandardCharsets.UTF_8));
        }
        if (parts.containsKey("ZipFile")) {
            List<String> names = new ArrayList<>();
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(parts.get("ZipFile")))) {
                for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                    names.add(entry.getName());
                }
            }
            story.put("ZipEntries", names);
        }
        stories.add(story);
        return Map.of("Code", 0, "Message", "提交成功");
    }

    private String uploadToken(HttpExchange exchange, byte[] body) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization != null) {
            return authorization.replaceFirst("^UpToken ", "");
        }
        byte[] token = multipart(exchange, body).get("token");
        return token == null ? null : new String(token, StandardCharsets.UTF_8);
    }

    // Qiniu's upload host: a form upload to "/", or a file in blocks: mkblk, bput for each further chunk, mkfile.
    private Object upload(String path, HttpExchange exchange, byte[] body) throws IOException {
        String[] segments = path.split("/");
        if (path.equals("/")) {
            Map<String, byte[]> parts = multipart(exchange, body);
            return store(new String(parts.get("key"), StandardCharsets.UTF_8), parts.get("file"));
        } else if (segments[1].equals("mkblk")) {
            String context = UUID.randomUUID().toString();
            blocks.put(context, new ByteArrayOutputStream());
            return chunk(context, body);
        } else if (segments[1].equals("bput") && blocks.containsKey(segments[2])) {
            return chunk(segments[2], body);
        } else if (segments[1].equals("mkfile")) {
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            for (String context : new String(body, StandardCharsets.UTF_8).split(",")) {
                file.write(blocks.remove(context).toByteArray());
            }
            if (file.size() != Long.parseLong(segments[2])) {
                throw new IllegalArgumentException("size " + segments[2] + " but " + file.size() + " bytes");
            }
            for (int i = 3; i + 1 < segments.length; i += 2) {
                if (segments[i].equals("key")) {
                    return store(new String(Base64.getUrlDecoder().decode(segments[i + 1]), StandardCharsets.UTF_8),
                            file.toByteArray());
                }
            }
        }
        return null;
    }

    private Object chunk(String context, byte[] body) throws IOException {
        ByteArrayOutputStream block = blocks.get(context);
        block.write(body);
        CRC32 crc32 = new CRC32();
        crc32.update(body);
        return Map.of("ctx", context, "crc32", crc32.getValue(), "offset", block.size());
    }

    private Object store(String key, byte[] data) {
        files.put(key, data);
        try {
            byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(data);
            return Map.of("key", key, "hash", Base64.getUrlEncoder().encodeToString(sha1));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, String> json(byte[] body) {
        return gson.fromJson(new String(body, StandardCharsets.UTF_8), Map.class);
    }

    private static Map<String, String> query(URI uri) {
        Map<String, String> values = new HashMap<>();
        for (String pair : uri.getRawQuery().split("&")) {
            String[] nameValue = pair.split("=", 2);
            values.put(nameValue[0], URLDecoder.decode(nameValue.length > 1 ? nameValue[1] : "", StandardCharsets.UTF_8));
        }
        return values;
    }

    // The parts of a multipart/form-data body by name; the body is read as ISO-8859-1 so that bytes stay as they are.
    private static Map<String, byte[]> multipart(HttpExchange exchange, byte[] body) {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        Map<String, byte[]> parts = new HashMap<>();
        Pattern name = Pattern.compile("name=\"([^\"]*)\"");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher matcher = name.matcher(part);
            if (split > 0 && matcher.find() && matcher.start() < split) {
                parts.put(matcher.group(1), part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return parts;
    }
}
