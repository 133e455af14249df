// Stand-in for the photo-sharing site (a server that can't be had here): a small HTTP server on this
// machine that builds post pages, profile JSON and media responses from a data folder.
//
// Data folder: posts/<code>/owner.txt holds the owner's name and the other files of that folder are
// the post's media, in name order (a .jpg named like a .mp4 is that video's still, not an item of
// its own); users/<name>/profile.jpg and hd.jpg are the profile pictures.
// Served: /p/<code>/ the post page, with its JSON in window._sharedData; /<name> the profile JSON;
// /files/<path> any file of the data folder, with Range requests.
package postsite;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PostSiteServer {

    private static final Pattern POST = Pattern.compile("^/p/([\\w-]+)/?$");
    private static final Pattern PROFILE = Pattern.compile("^/([\\w.]+)/?$");
    private static final Pattern RANGE = Pattern.compile("^bytes=(\\d+)-$");

    private final HttpServer server;
    private final File data;

    private PostSiteServer(File data) throws IOException {
        this.data = data.getCanonicalFile();
        // Binds to the loopback address only, on a port the system picks (0), so the site can be
        // reached just from this machine and every URL it builds carries that port, unlike the
        // real site's fixed public host.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Serves the given data folder on a free port of this machine.
     */
    public static PostSiteServer start(File dataFolder) throws IOException {
        return new PostSiteServer(dataFolder);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public String postUrl(String code) {
        return baseUrl() + "/p/" + code + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Matcher post = POST.matcher(path);
            Matcher profile = PROFILE.matcher(path);
            if (path.startsWith("/files/")) {
                sendFile(exchange, new File(data, path.substring("/files/".length())).getCanonicalFile());
            } else if (post.matches() && new File(data, "posts/" + post.group(1)).isDirectory()) {
                send(exchange, 200, "text/html; charset=utf-8", page(post.group(1)));
            } else if (profile.matches() && new File(data, "users/" + profile.group(1)).isDirectory()) {
                send(exchange, 200, "application/json", profileJson(profile.group(1)));
            } else {
                send(exchange, 404, "text/plain", "Not found: " + path);
            }
        } finally {
            exchange.close();
        }
    }

    private String page(String code) throws IOException {
        File folder = new File(data, "posts/" + code);
        String owner = new String(Files.readAllBytes(new File(folder, "owner.txt").toPath()), StandardCharsets.UTF_8).trim();
        List<Map<String, Object>> items = new ArrayList<>();
        String[] names = folder.list();
        Arrays.sort(names);
        for (String name : names) {
            boolean video = name.endsWith(".mp4");
            String base = name.substring(0, name.lastIndexOf('.') < 0 ? name.length() : name.lastIndexOf('.'));
            boolean still = name.endsWith(".jpg") && new File(folder, base + ".mp4").exists();
            if (name.equals("owner.txt") || still) {
                continue;
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", code + "_" + base);
            item.put("is_video", video);
            item.put("display_url", fileUrl("posts/" + code + "/" + (video ? base + ".jpg" : name)));
            if (video) {
                item.put("video_url", fileUrl("posts/" + code + "/" + name));
            }
            items.add(item);
        }
        Map<String, Object> media = new LinkedHashMap<>(items.get(0));
        media.put("id", code);
        media.put("shortcode", code);
        Map<String, Object> ownerJson = new LinkedHashMap<>();
        ownerJson.put("username", owner);
        if (new File(data, "users/" + owner + "/profile.jpg").exists()) {
            ownerJson.put("profile_pic_url", fileUrl("users/" + owner + "/profile.jpg"));
        }
        media.put("owner", ownerJson);
        if (items.size() > 1) {
            List<Object> edges = new ArrayList<>();
            for (Map<String, Object> item : items) {
                edges.add(map("node", item));
            }
            media.put("edge_sidecar_to_children", map("edges", edges));
        }
        Object entryData = map("PostPage", Arrays.asList(map("graphql", map("shortcode_media", media))));
        return "<!DOCTYPE html><html><head><title>" + owner + "</title></head><body>"
                + "<script type=\"text/javascript\">window._sharedData = "
                + new Gson().toJson(map("entry_data", entryData)) + ";</script></body></html>";
    }

    private String profileJson(String name) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("username", name);
        if (new File(data, "users/" + name + "/hd.jpg").exists()) {
            user.put("profile_pic_url_hd", fileUrl("users/" + name + "/hd.jpg"));
        }
        return new Gson().toJson(user);
    }

    private String fileUrl(String relativePath) {
        return baseUrl() + "/files/" + relativePath;
    }

    private static Map<String, Object> map(String key, Object value) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(key, value);
        return map;
    }

    private void sendFile(HttpExchange exchange, File file) throws IOException {
        if (!file.toPath().startsWith(data.toPath()) || !file.isFile()) {
            send(exchange, 404, "text/plain", "Not found");
            return;
        }
        long length = file.length();
        long start = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        // Only the open-ended form bytes=N- is honored; any other Range header, such as bytes=0-99
        // or a list of ranges, gets the whole file with status 200, where a standard web server
        // would send just the part asked for.
        Matcher matcher = range == null ? null : RANGE.matcher(range);
        if (matcher != null && matcher.matches()) {
            start = Math.min(Long.parseLong(matcher.group(1)), length);
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (length - 1) + "/" + length);
        }
        exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
        exchange.sendResponseHeaders(start > 0 ? 206 : 200, length - start);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
            in.seek(start);
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
        }
    }

    private static String contentType(String name) {
        return name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
