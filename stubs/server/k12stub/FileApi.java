package k12stub;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** shard_upload (multipart part "file") and serving of stored, seeded and APK files under files/. */
class FileApi {
    static void register(Map<String, SchoolServer.Route> routes) {
        routes.put("shard_upload", FileApi::upload);
    }

    static boolean serves(String path) {
        return path.startsWith("files/");
    }

    static JsonObject upload(Req r) {
        if (r.fileBytes == null || r.fileBytes.length == 0) throw new ApiError("上传文件为空");
        String name = r.fileName == null ? "" : r.fileName;
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')).toLowerCase() : "";
        if (!ext.matches("\\.[a-z0-9]{1,5}")) ext = "";
        String path = "files/" + Store.token(16) + ext;
        r.store().files.put(path, r.fileBytes);
        JsonObject data = new JsonObject();
        data.addProperty("url", path);
        return data;
    }

    static String apkPath(Store s) {
        String path = "files/k12-" + s.getLatestVersionName() + ".apk";
        if (!s.files.containsKey(path)) s.files.put(path, apk(s.getLatestVersionName()));
        return path;
    }

    static void send(SchoolServer server, HttpExchange ex, String path) throws IOException {
        byte[] bytes;
        synchronized (server.store()) {
            bytes = server.store().files.get(path);
        }
        if (bytes == null) {
            SchoolServer.send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        SchoolServer.send(ex, 200, type(path), "HEAD".equals(ex.getRequestMethod()) ? new byte[0] : bytes);
    }

    private static String type(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".mp3")) return "audio/mpeg";
        if (p.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (p.endsWith(".pdf")) return "application/pdf";
        return "application/octet-stream";
    }

    /** Content for a seeded file: a small PNG for images, else a short text body. */
    static byte[] placeholder(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png") || p.endsWith(".jpg") || p.endsWith(".jpeg")) {
            BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
            int rgb = path.hashCode() & 0xFFFFFF;
            for (int x = 0; x < 8; x++) for (int y = 0; y < 8; y++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, p.endsWith(".png") ? "png" : "jpg", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return out.toByteArray();
        }
        return ("seeded file " + path + "\n").getBytes(StandardCharsets.UTF_8);
    }

    /** A zip archive standing in for the update APK (not installable). */
    static byte[] apk(String version) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            // A real Android APK stores AndroidManifest.xml as compiled binary XML and also
            // carries code and a signature, so this archive differs from one: it holds only a
            // plain-text manifest naming the version, and Android's package installer will reject
            // it.
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest versionName=\"" + version + "\"/>\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
