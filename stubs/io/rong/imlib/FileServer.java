/*
 * Unlike the platforms it imitates, all routes share one temporary directory of this process,
 * whatever host or bucket a request names, and GET serves any stored path with no credential
 * check.
 */
package io.rong.imlib;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the file storage platforms (LocalServer's "files" routes): it checks the
 * credentials that the NativeObject stand-in signed and stores what each platform's request sends,
 * under the request's path: a multipart form (token, OSS or S3 policy form, and the private
 * server's sliced form with its Range and transaction id), a raw PUT or POST, and an S3-style
 * multipart upload (upload id, parts with ETags, completion). GET serves the files back, with
 * Range and 206.
 */
final class FileServer implements HttpHandler {
    private final File root;
    private final String address;
    /** Parts of the S3-style uploads in progress: upload id, then part number to part file. */
    private final Map<String, TreeMap<Integer, File>> uploads = new HashMap<>();

    FileServer(String address) throws IOException {
        this.address = address;
        root = Files.createTempDirectory("files").toFile();
        root.deleteOnExit();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // No connection is kept for another request: a client's pooled connection could be stale by then.
        exchange.getResponseHeaders().set("Connection", "close");
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if ("GET".equals(method) || "HEAD".equals(method)) {
                serve(exchange, path, "HEAD".equals(method));
            } else if ("POST".equals(method) && contentType != null && contentType.startsWith("multipart/form-data")) {
                form(exchange, contentType);
            } else if (query != null) {
                multipart(exchange, method, path, query);
            } else if ("PUT".equals(method) || "POST".equals(method)) {
                String date = exchange.getRequestHeaders().getFirst("x-amz-date");
                if (date == null) {
                    date = exchange.getRequestHeaders().getFirst("x-bce-date");
                }
                if (!authorized(exchange, path, "", date)) {
                    return;
                }
                byte[] body = LocalServer.readBody(exchange);
                Files.write(file(path).toPath(), body);
                exchange.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
                LocalServer.respond(exchange, 200, "");
            } else {
                LocalServer.respond(exchange, 405, "");
            }
        } catch (RuntimeException e) {
            LocalServer.respond(exchange, 400, String.valueOf(e.getMessage()));
        }
    }

    /** The stored file of a path; the directories are made on the way. */
    private File file(String path) {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        return file;
    }

    private static String keyOf(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static boolean authorized(HttpExchange exchange, String path, String query, String date) throws IOException {
        String credential = exchange.getRequestHeaders().getFirst("Authorization");
        if (NativeObject.checkFileCredential(credential, keyOf(path), query, date == null ? "" : date)) {
            return true;
        }
        LocalServer.readBody(exchange);
        LocalServer.respond(exchange, 403, "");
        return false;
    }

    private void serve(HttpExchange exchange, String path, boolean head) throws IOException {
        File file = new File(root, path);
        if (!file.isFile()) {
            LocalServer.respond(exchange, 404, "");
            return;
        }
        long length = file.length();
        long first = 0;
        long last = length - 1;
        int status = 200;
        // Only the bytes=first-last and bytes=first- forms match; a suffix range such as
        // bytes=-500, which an HTTP server answers with the last 500 bytes, matches nothing here,
        // so the whole file goes out with 200.
        Matcher range = Pattern.compile("bytes=(\\d+)-(\\d*)")
                .matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Range")));
        Headers headers = exchange.getResponseHeaders();
        if (range.matches()) {
            first = Long.parseLong(range.group(1));
            if (!range.group(2).isEmpty()) {
                last = Math.min(last, Long.parseLong(range.group(2)));
            }
            if (first > last) {
                headers.set("Content-Range", "bytes */" + length);
                LocalServer.respond(exchange, 416, "");
                return;
            }
            status = 206;
            headers.set("Content-Range", "bytes " + first + "-" + last + "/" + length);
        }
        headers.set("Accept-Ranges", "bytes");
        long count = last - first + 1;
        exchange.sendResponseHeaders(status, head || count == 0 ? -1 : count);
        if (head) {
            exchange.close();
            return;
        }
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
            in.seek(first);
            byte[] buffer = new byte[64 * 1024];
            while (count > 0) {
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, count));
                if (n < 0) {
                    break;
                }
                out.write(buffer, 0, n);
                count -= n;
            }
        } catch (IOException e) {
            // The reader went away, e.g. a paused download.
        }
    }

    /** A multipart form: its credential field, key and file; a sliced one writes at its Range. */
    private void form(HttpExchange exchange, String contentType) throws IOException {
        String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        Map<String, byte[]> fields = parseForm(LocalServer.readBody(exchange), boundary);
        String key = text(fields.get("key"));
        byte[] data = fields.get("file");
        boolean ok;
        if (fields.containsKey("token")) {
            ok = NativeObject.checkFileCredential(text(fields.get("token")), key, "", "");
        } else if (fields.containsKey("Signature")) {
            ok = NativeObject.checkFileCredential(text(fields.get("Signature")), key, "", "");
        } else {
            ok = NativeObject.checkFileCredential(text(fields.get("x-amz-signature")), key, "",
                    text(fields.get("x-amz-date")));
        }
        if (!ok || key.isEmpty() || data == null) {
            LocalServer.respond(exchange, 403, "");
            return;
        }
        Headers request = exchange.getRequestHeaders();
        String transaction = request.getFirst("X-File-TransactionId");
        if (transaction != null) {
            Matcher range = Pattern.compile("bytes=(\\d+)-(\\d+)").matcher(String.valueOf(request.getFirst("Range")));
            if (!range.matches()) {
                LocalServer.respond(exchange, 400, "");
                return;
            }
            File part = file("/.transactions/" + transaction);
            try (RandomAccessFile out = new RandomAccessFile(part, "rw")) {
                out.seek(Long.parseLong(range.group(1)));
                out.write(data);
            }
            if (part.length() < Long.parseLong(request.getFirst("X-File-Total-Size"))) {
                LocalServer.respond(exchange, 200, "{}");
                return;
            }
            Files.move(part.toPath(), file("/" + key).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } else {
            Files.write(file("/" + key).toPath(), data);
        }
        // Every accepted form gets this JSON with 200, whereas an S3 POST form upload answers 204
        // with an empty body unless the form sets success_action_status.
        LocalServer.respond(exchange, 200, "{\"key\":\"" + key + "\",\"hash\":\"" + md5(data)
                + "\",\"rc_url\":{\"type\":1,\"path\":\"" + address + "/" + key + "\"}}");
    }

    /** The steps of an S3-style multipart upload: start, one part, completion. */
    private void multipart(HttpExchange exchange, String method, String path, String query) throws IOException {
        if (!authorized(exchange, path, query, exchange.getRequestHeaders().getFirst("x-amz-date"))) {
            return;
        }
        Matcher part = Pattern.compile("partNumber=(\\d+)&uploadId=(.+)").matcher(query);
        if ("POST".equals(method) && "uploads".equals(query)) {
            LocalServer.readBody(exchange);
            String uploadId = UUID.randomUUID().toString();
            synchronized (uploads) {
                uploads.put(uploadId, new TreeMap<>());
            }
            // S3 also returns a Bucket element in this result; this one has only Key and UploadId.
            LocalServer.respond(exchange, 200, "<InitiateMultipartUploadResult><Key>" + keyOf(path)
                    + "</Key><UploadId>" + uploadId + "</UploadId></InitiateMultipartUploadResult>");
        } else if ("PUT".equals(method) && part.matches()) {
            // S3 refuses at completion any part but the last that is under 5 MiB; parts of any
            // size are kept here.
            byte[] body = LocalServer.readBody(exchange);
            File partFile = file("/.parts/" + part.group(2) + "/" + part.group(1));
            Files.write(partFile.toPath(), body);
            synchronized (uploads) {
                TreeMap<Integer, File> parts = uploads.get(part.group(2));
                if (parts == null) {
                    LocalServer.respond(exchange, 404, "");
                    return;
                }
                parts.put(Integer.parseInt(part.group(1)), partFile);
            }
            exchange.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
            LocalServer.respond(exchange, 200, "");
        } else if ("POST".equals(method) && query.startsWith("uploadId=")) {
            String listed = new String(LocalServer.readBody(exchange), StandardCharsets.UTF_8);
            TreeMap<Integer, File> parts;
            synchronized (uploads) {
                parts = uploads.remove(query.substring("uploadId=".length()));
            }
            // Unlike S3, which also matches each listed ETag and requires the list in ascending
            // part order, only the listed part numbers are checked against the stored parts, and
            // those are then joined in numeric order whatever order the list gives.
            Matcher named = Pattern.compile("<PartNumber>(\\d+)</PartNumber>").matcher(listed);
            int count = 0;
            while (named.find()) {
                count++;
                if (parts == null || !parts.containsKey(Integer.parseInt(named.group(1)))) {
                    LocalServer.respond(exchange, 400, "<Error><Code>InvalidPart</Code></Error>");
                    return;
                }
            }
            if (count != parts.size()) {
                LocalServer.respond(exchange, 400, "<Error><Code>InvalidPartOrder</Code></Error>");
                return;
            }
            try (OutputStream out = Files.newOutputStream(file(path).toPath())) {
                for (File partFile : parts.values()) {
                    Files.copy(partFile.toPath(), out);
                }
            }
            // S3's completion result also carries Bucket and the ETag of the whole object; this
            // one has only Location and Key.
            LocalServer.respond(exchange, 200, "<CompleteMultipartUploadResult><Location>" + address + path
                    + "</Location><Key>" + keyOf(path) + "</Key></CompleteMultipartUploadResult>");
        } else {
            LocalServer.readBody(exchange);
            LocalServer.respond(exchange, 400, "");
        }
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> parseForm(byte[] body, String boundary) {
        Map<String, byte[]> fields = new HashMap<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headerStart = start + delimiter.length + 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headerStart);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String header = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.ISO_8859_1);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(header);
            if (name.find()) {
                byte[] value = new byte[next - headerEnd - 4];
                System.arraycopy(body, headerEnd + 4, value, 0, value.length);
                fields.put(name.group(1), value);
            }
            start = next + 2;
        }
        return fields;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String text(byte[] value) {
        return value == null ? "" : new String(value, StandardCharsets.UTF_8);
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
