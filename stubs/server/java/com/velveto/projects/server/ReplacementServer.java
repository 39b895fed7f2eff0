package com.velveto.projects.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A stand-in for the project's backend, for runs and tests on this machine: the real backend
 * can't be had, so this small server speaks the app's wire format (the modules of the app's
 * webservice package) on 127.0.0.1:8080, the port of R.string.apis_app_url.
 * <p>
 * It starts from the plain files in stubs/data/ (users, their packages, seeded images) and serves
 * the app's own src/main/res/raw config files; what it changes (passwords, packages, submissions,
 * uploaded images, bug reports) lives in memory for the run. Paths are relative to the working
 * directory, the project root. Every JSON request and every reply is AES-encrypted as the app's
 * AESCrypt does it (AES-256-CBC, key SHA-256 of "YOUR_AES_KEY", zero IV, PKCS7, Base64).
 * The OTPs it makes are printed on its console, standing in for the SMS of the real backend.
 */
public class ReplacementServer {

    private static final String AES_KEY = "YOUR_AES_KEY";
    private static final int PORT = 8080;
    /** Packages per getpplist page; small, so that paging is exercised. */
    private static final int PAGE_SIZE = 2;
    private static final Path DATA = Paths.get("stubs", "data");
    private static final Path RAW = Paths.get("src", "main", "res", "raw");
    private static final String[] TABS = {"primary", "secondary"};

    private static ReplacementServer current;

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "replacement-server");
        thread.setDaemon(true);
        return thread;
    });
    private final SecureRandom random = new SecureRandom();
    private final Map<String, JsonObject> users = new HashMap<>();           // mobile -> user
    private final Map<String, String> mobileOfToken = new HashMap<>();
    private final Map<String, List<JsonObject>> packagesOf = new HashMap<>(); // mobile -> primary, then secondary
    private final Map<String, JsonObject> packages = new HashMap<>();         // ppid -> package
    private final Map<String, String> ownerOf = new HashMap<>();              // ppid -> mobile
    private final Map<String, String> tabOf = new HashMap<>();                // ppid -> primary/secondary
    private final Map<String, String> pendingOtps = new HashMap<>();
    private final Map<String, String> lastOtps = new HashMap<>();
    private final Map<String, JsonObject> submissions = new HashMap<>();      // ppid -> last submitted "pp"
    private final Map<String, byte[]> images = new HashMap<>();               // uuid -> bytes
    private final List<JsonObject> bugs = new ArrayList<>();
    private int lastIssueId;

    private ReplacementServer() throws IOException {
        for (JsonElement element : parse(DATA.resolve("users.json")).getAsJsonArray()) {
            JsonObject user = element.getAsJsonObject();
            users.put(str(user, "mobile"), user);
            mobileOfToken.put(str(user, "token"), str(user, "mobile"));
        }
        for (Map.Entry<String, JsonElement> owner : parse(DATA.resolve("packages.json")).getAsJsonObject().entrySet()) {
            List<JsonObject> list = new ArrayList<>();
            for (String tab : TABS) {
                for (JsonElement element : owner.getValue().getAsJsonObject().getAsJsonArray(tab)) {
                    JsonObject pkg = element.getAsJsonObject();
                    String ppid = str(pkg, "ppid");
                    list.add(pkg);
                    packages.put(ppid, pkg);
                    ownerOf.put(ppid, owner.getKey());
                    tabOf.put(ppid, tab);
                    for (JsonElement issue : issues(pkg)) {
                        lastIssueId = Math.max(lastIssueId, issue.getAsJsonObject().get("id").getAsInt());
                    }
                }
            }
            packagesOf.put(owner.getKey(), list);
        }
        try (DirectoryStream<Path> files = Files.newDirectoryStream(DATA.resolve("images"), "*.png")) {
            for (Path file : files) {
                images.put(file.getFileName().toString().replaceFirst("\\.png$", ""), Files.readAllBytes(file));
            }
        }
        http = bind();
        http.createContext("/", this::handle);
        http.setExecutor(executor);
    }

    /** Binds the port, waiting while another run on this machine holds it (runs on one machine take turns). */
    private static HttpServer bind() throws IOException {
        long end = System.currentTimeMillis() + 600_000;
        while (true) {
            try {
                return HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ie) {
                    throw new IOException(ie);
                }
            }
        }
    }

    /** Starts a server with fresh state from stubs/data (stopping one this JVM left running). */
    public static synchronized ReplacementServer start() {
        if (current != null) {
            current.stop();
        }
        try {
            current = new ReplacementServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        current.http.start();
        return current;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        synchronized (ReplacementServer.class) {
            if (current == this) {
                current = null;
            }
        }
    }

    public static void main(String[] args) {
        start();
        System.out.println("ReplacementServer listening on http://127.0.0.1:" + PORT + " (Ctrl-C stops it)");
    }

    // ---- read-only inspectors (copies) ----

    /** The last OTP made for the mobile number, or null. */
    public synchronized String lastOtp(String mobile) {
        return lastOtps.get(mobile);
    }

    /** The last submitted "pp" object ({ppid, usid, dts, fv}) for the package, or null. */
    public synchronized JsonObject submission(String ppid) {
        JsonObject pp = submissions.get(ppid);
        return pp == null ? null : pp.deepCopy();
    }

    /** The stored (uploaded or seeded) image bytes, or null. */
    public synchronized byte[] image(String uuid) {
        byte[] bytes = images.get(uuid);
        return bytes == null ? null : bytes.clone();
    }

    /** The package as getpplist now sends it, or null. */
    public synchronized JsonObject packageOf(String ppid) {
        JsonObject pkg = packages.get(ppid);
        return pkg == null ? null : pkg.deepCopy();
    }

    /** How many bug reports were numbered so far. */
    public synchronized int bugCount() {
        return bugs.size();
    }

    /** The bug report numbered bid, as sent ({bid, uid, bt, i_desc, did, pid, dt, pt}), or null. */
    public synchronized JsonObject bug(int bid) {
        return bid < 1 || bid > bugs.size() ? null : bugs.get(bid - 1).deepCopy();
    }

    // ---- AES as the app's AESCrypt ----

    public static String encrypt(String plain) throws GeneralSecurityException {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    public static String decrypt(String base64) throws GeneralSecurityException {
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(base64.trim())), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode) throws GeneralSecurityException {
        byte[] key = MessageDigest.getInstance("SHA-256").digest(AES_KEY.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        return cipher;
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        String module = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        byte[] body = exchange.getRequestBody().readAllBytes();
        int code = 200;
        JsonObject reply;
        try {
            reply = dispatch(module, exchange.getRequestURI().getRawQuery(),
                    exchange.getRequestHeaders().getFirst("Content-Type"), body);
        } catch (Exception e) {
            code = 400;
            reply = status("FAILURE", "bad request: " + e);
        }
        System.out.println("[ReplacementServer] " + exchange.getRequestMethod() + " /" + module + " -> " + code);
        byte[] out;
        try {
            out = encrypt(reply.toString()).getBytes(StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private synchronized JsonObject dispatch(String module, String query, String contentType, byte[] body) throws Exception {
        if (module.equals("uploadimage")) {
            return uploadImage(contentType, body);
        }
        if (module.equals("downloadimage")) {
            return downloadImage(query(query, "cmd"));
        }
        JsonObject request = JsonParser.parseString(decrypt(new String(body, StandardCharsets.UTF_8))).getAsJsonObject();
        switch (module) {
            case "login": return login(request.getAsJsonObject("login"));
            case "syncdata": return syncData(request.getAsJsonObject("syncdata"));
            case "getpplist": return packageList(request.getAsJsonObject("getpplist"));
            case "submitppdetails": return submit(request.getAsJsonObject("sppd").getAsJsonObject("pp"));
            case "userreg1": return makeOtp(request.getAsJsonObject("userreg1"));
            case "userreg2": return changePassword(request.getAsJsonObject("userreg2"));
            case "submitissue": return reportBug(request.getAsJsonObject("issue"));
            default: throw new IllegalArgumentException("unknown module " + module);
        }
    }

    // ---- modules ----

    private JsonObject login(JsonObject request) {
        JsonObject user = users.get(str(request, "mn"));
        if (user == null || !str(user, "password").equals(str(request, "pwd"))) {
            return status("FAILURE", "Invalid mobile number or password");
        }
        JsonObject reply = status("SUCCESS", "Login successful");
        reply.addProperty("usid", str(user, "token"));
        return reply;
    }

    /** The config file itself; "content" is "" when the client already has its lastsynctime. */
    private JsonObject syncData(JsonObject request) throws IOException {
        String usid = str(request, "usid");
        String name = str(request, "syncdataname");
        if (!usid.isEmpty() && !mobileOfToken.containsKey(usid)
                || !name.equals("appconfig") && !name.equals("dynfields")) {
            return status("FAILURE", "unknown token or sync data name");
        }
        JsonObject config = parse(RAW.resolve(name.equals("appconfig") ? "downloadappconfiguration.json" : "raw.json")).getAsJsonObject();
        if (str(config, "lastsynctime").equals(str(request, "lastsynctime"))) {
            config.addProperty("content", "");
        }
        return config;
    }

    /** The token's packages (primary, then secondary), page batchno of PAGE_SIZE. */
    private JsonObject packageList(JsonObject request) {
        String mobile = mobileOfToken.get(str(request, "usid"));
        if (mobile == null) {
            // FAILURE in the list shape with isMoreData false, so the client's paging loop ends.
            JsonObject reply = listReply(new ArrayList<>(), false, "FAILURE");
            reply.addProperty("status", "FAILURE");
            return reply;
        }
        List<JsonObject> all = packagesOf.getOrDefault(mobile, new ArrayList<>());
        int batch;
        try {
            batch = Math.max(0, Integer.parseInt(str(request, "batchno")));
        } catch (NumberFormatException e) {
            batch = 0;
        }
        int from = (int) Math.min(all.size(), (long) batch * PAGE_SIZE);
        int to = Math.min(all.size(), from + PAGE_SIZE);
        return listReply(all.subList(from, to), to < all.size(), "SUCCESS");
    }

    /**
     * Stores the submission, drops the resolved existing issues, appends the new ones, and
     * replies with the package in the getpplist shape.
     */
    private JsonObject submit(JsonObject pp) {
        String ppid = str(pp, "ppid");
        String mobile = mobileOfToken.get(str(pp, "usid"));
        JsonObject pkg = packages.get(ppid);
        if (mobile == null || pkg == null || !mobile.equals(ownerOf.get(ppid))) {
            return result("FAILURE");
        }
        submissions.put(ppid, pp.deepCopy());
        JsonObject fv = pp.getAsJsonObject("fv");
        JsonElement submitted = fv == null ? null : fv.get("issues");
        JsonArray issues = issues(pkg);
        if (submitted != null && submitted.isJsonObject()) {
            JsonElement existing = submitted.getAsJsonObject().get("existing");
            if (existing != null && existing.isJsonArray()) {
                for (JsonElement entry : existing.getAsJsonArray()) {
                    for (Map.Entry<String, JsonElement> resolved : entry.getAsJsonObject().entrySet()) {
                        String id = str(resolved.getValue().getAsJsonObject(), "id");
                        for (Iterator<JsonElement> it = issues.iterator(); it.hasNext(); ) {
                            if (str(it.next().getAsJsonObject(), "id").equals(id)) {
                                it.remove();
                            }
                        }
                    }
                }
            }
            JsonElement added = submitted.getAsJsonObject().get("new");
            if (added != null && added.isJsonObject()) {
                for (Map.Entry<String, JsonElement> entry : added.getAsJsonObject().entrySet()) {
                    JsonObject value = entry.getValue().getAsJsonObject();
                    JsonObject pic = value.has("pic") ? value.getAsJsonObject("pic") : new JsonObject();
                    JsonObject pics = new JsonObject();
                    for (String key : new String[]{"pic1", "pic2", "pic3", "pic1desc", "pic2desc", "pic3desc"}) {
                        pics.addProperty(key, str(pic, key));
                    }
                    JsonObject issue = new JsonObject();
                    issue.addProperty("id", ++lastIssueId);
                    issue.addProperty("wsname", entry.getKey());
                    issue.addProperty("desc", str(value, "desc"));
                    issue.addProperty("date", new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
                    issue.add("pics", pics);
                    issues.add(issue);
                }
            }
        }
        List<JsonObject> updated = new ArrayList<>();
        updated.add(pkg);
        return listReply(updated, false, "SUCCESS");
    }

    private JsonObject makeOtp(JsonObject request) {
        String mobile = str(request, "mn");
        if (!users.containsKey(mobile)) {
            return status("FAILURE", "Mobile number not registered");
        }
        String otp = String.format("%04d", random.nextInt(10000));
        pendingOtps.put(mobile, otp);
        lastOtps.put(mobile, otp);
        System.out.println("[ReplacementServer] OTP for " + mobile + ": " + otp);
        return status("SUCCESS", "OTP sent");
    }

    /** With "otp" it must be the pending one for mn (used up on success); pwd must equal cpwd. */
    private JsonObject changePassword(JsonObject request) {
        String mobile = str(request, "mn");
        String password = str(request, "pwd");
        boolean withOtp = request.has("otp");
        if (!users.containsKey(mobile) || password.isEmpty() || !password.equals(str(request, "cpwd"))
                || withOtp && !str(request, "otp").equals(pendingOtps.get(mobile))) {
            return status("FAILURE", "Invalid details");
        }
        if (withOtp) {
            pendingOtps.remove(mobile);
        }
        users.get(mobile).addProperty("password", password);
        return status("SUCCESS", "Password changed");
    }

    private JsonObject reportBug(JsonObject issue) {
        String uid = str(issue, "uid");
        if (!uid.isEmpty() && !mobileOfToken.containsKey(uid)) {
            return status("FAILURE", "unknown token");
        }
        bugs.add(issue.deepCopy());
        JsonObject reply = status("SUCCESS", "Issue reported");
        reply.addProperty("bid", String.valueOf(bugs.size()));
        return reply;
    }

    private JsonObject uploadImage(String contentType, byte[] body) {
        Map<String, byte[]> parts = multipart(contentType, body);
        String id = new String(parts.getOrDefault("id", new byte[0]), StandardCharsets.UTF_8);
        String usid = new String(parts.getOrDefault("usid", new byte[0]), StandardCharsets.UTF_8);
        byte[] image = parts.get("consumer_image");
        if (id.isEmpty() || image == null || !mobileOfToken.containsKey(usid)) {
            return result("FAILURE");
        }
        images.put(id, image);
        return result("SUCCESS");
    }

    private JsonObject downloadImage(String uuid) {
        byte[] image = uuid == null ? null : images.get(uuid);
        if (image == null) {
            return result("FAILURE");
        }
        JsonObject data = new JsonObject();
        data.addProperty("id", uuid);
        data.addProperty("img", Base64.getEncoder().encodeToString(image));
        data.addProperty("ext", "png");
        JsonObject reply = result("SUCCESS");
        reply.add("data", data);
        return reply;
    }

    // ---- helpers ----

    /** The getpplist shape: all ten containers, projList always empty. */
    private JsonObject listReply(List<JsonObject> page, boolean isMoreData, String status) {
        JsonObject reply = result(status);
        reply.addProperty("lastSyncTime", System.currentTimeMillis());
        reply.addProperty("isMoreData", isMoreData);
        for (String tab : TABS) {
            JsonArray list = new JsonArray();
            for (JsonObject pkg : page) {
                if (tab.equals(tabOf.get(str(pkg, "ppid")))) {
                    list.add(pkg.deepCopy());
                }
            }
            JsonObject tabObject = new JsonObject();
            tabObject.add("projs", member("projList", new JsonArray()));
            tabObject.add("packages", member("packagesList", list));
            reply.add(tab, tabObject);
        }
        return reply;
    }

    private static JsonArray issues(JsonObject pkg) {
        JsonObject details = pkg.getAsJsonObject("details");
        if (!details.has("issues") || !details.get("issues").isJsonArray()) {
            details.add("issues", new JsonArray());
        }
        return details.getAsJsonArray("issues");
    }

    /** Parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (!boundary.find()) {
            return parts;
        }
        byte[] delimiter = ("\r\n--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        int position = indexOf(data, delimiter, 0);
        while (position >= 0) {
            int start = position + delimiter.length;
            int next = indexOf(data, delimiter, start);
            int headersEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(data, start, headersEnd - start, StandardCharsets.ISO_8859_1);
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                parts.put(name.group(1), Arrays.copyOfRange(data, headersEnd + 4, next));
            }
            position = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String query(String rawQuery, String key) {
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] keyValue = pair.split("=", 2);
                if (keyValue.length == 2 && keyValue[0].equals(key)) {
                    return URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    private static JsonElement parse(Path file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }

    /** The member as a string; "" when it is missing, null or not a primitive. */
    private static String str(JsonObject object, String key) {
        JsonElement element = object == null ? null : object.get(key);
        return element != null && element.isJsonPrimitive() ? element.getAsString() : "";
    }

    private static JsonObject status(String status, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("message", message);
        return reply;
    }

    private static JsonObject result(String status) {
        JsonObject result = new JsonObject();
        result.addProperty("status", status);
        return member("result", result);
    }

    private static JsonObject member(String key, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(key, value);
        return object;
    }
}
