/*
 * Stands in for the field-work backend that com.melberel.project.api.Api talks to (the real one
 * cannot be had here). A JDK com.sun.net.httpserver server keeping its state in memory, seeded
 * from stubs/backend/seed.json (System property "backend.seed"). POST /<Api method name> answers
 * each call in the JSON shape that the caller's bean reads; GET serves uploaded files, the news and
 * focus images, news pages and the copyright/service/download pages. The record calls (projects,
 * tasks, applications) are handed to Records. Pages are numbered from 0, PAGE_SIZE items each.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer implements HttpHandler {

    public static final int PAGE_SIZE = 10;
    private static final String SIGN_SALT = "field-work";
    /** A 16x16 solid blue PNG, served for every image address under /img/. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mOwqr5KEmIY1TCqYfhqAADbVooQwpxUpAAAAABJRU5ErkJggg==");
    private static final Set<String> RECORD_CALLS = new HashSet<>(Arrays.asList("getProjectList", "getProject",
            "deleteProject", "saveProject", "updateProject", "getReplyProject", "saveReplyProject", "getTaskReply",
            "readTaskStatus", "getAllCompany", "getAllLeader"));
    private static final Set<String> USER_CALLS = new HashSet<>(Arrays.asList("getUserInfo", "logout",
            "getUnReadCount", "getContact", "getMessage", "getMessageDetails", "trashMail", "deleteMail", "sendMail",
            "getAllReceiver", "uploadFile"));

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final JSONArray users, contacts, channels, focus, mail;
    private final JSONObject version, pages;
    private final Records records;
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final JSONArray feedback = new JSONArray();
    private final Map<String, Upload> files = new HashMap<>();
    private final Random random = new Random();
    private int nextMailId, nextFileId = 1;

    private BackendServer(int port, JSONObject seed) throws IOException, JSONException {
        users = seed.getJSONArray("users");
        contacts = seed.getJSONArray("contacts");
        channels = seed.getJSONArray("channels");
        focus = seed.getJSONArray("focus");
        mail = seed.getJSONArray("mail");
        version = seed.getJSONObject("version");
        pages = seed.getJSONObject("pages");
        nextMailId = maxId(mail) + 1;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        records = new Records(seed, this);
        http.createContext("/", this);
        http.setExecutor(pool);
        http.start();
    }

    public static BackendServer start(int port) throws IOException {
        String path = System.getProperty("backend.seed", "stubs/backend/seed.json");
        String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        try {
            return new BackendServer(port, new JSONObject(text));
        } catch (JSONException e) {
            throw new IOException("bad seed " + path, e);
        }
    }

    public static void main(String[] a) throws IOException {
        int port = a.length > 0 ? Integer.parseInt(a[0]) : Integer.getInteger("backend.port", 8090);
        System.out.println("backend listening on " + start(port).baseUrl());
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public JSONArray users() {
        return users;
    }

    public JSONObject user(int id) {
        return find(users, "id", id);
    }

    /** For tests: the last SMS code issued to this phone (a real SMS cannot be read here). */
    public synchronized String lastSmsCode(String phone) {
        return lastCodes.get(phone);
    }

    /** For tests: the feedback stored so far, each {"userId", "info", "time"}. */
    public synchronized JSONArray feedbacks() {
        return feedback;
    }

    /** For tests: the newest app version that the update check compares with. */
    public synchronized void setNewestVersion(String newest) throws JSONException {
        version.put("newest", newest);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("POST".equals(ex.getRequestMethod())) {
                Map<String, String> form = new HashMap<>();
                Upload upload = null;
                byte[] body = readAll(ex.getRequestBody());
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.startsWith("multipart/form-data")) {
                    upload = parseMultipart(body, type, form);
                } else {
                    parseForm(new String(body, StandardCharsets.UTF_8), form);
                }
                String reply;
                synchronized (this) {
                    reply = call(path.substring(1), form, upload);
                }
                if (reply == null) {
                    send(ex, 404, "text/plain", "no such call".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
                }
            } else {
                synchronized (this) {
                    serveGet(ex, path);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private String call(String method, Map<String, String> form, Upload upload) throws Exception {
        Integer uid = sessions.get(form.get("sessionKey"));
        JSONObject user = uid == null ? null : user(uid);
        if (RECORD_CALLS.contains(method)) {
            return records.handle(method, form, user);
        }
        if (USER_CALLS.contains(method) && user == null) {
            return status(false, "请先登录", "");
        }
        switch (method) {
            case "login":
                return login(form);
            case "getUserInfo":
                return status(true, "success", new JSONObject().put("id", user.getInt("id"))
                        .put("username", user.getString("username")).put("realName", user.optString("realName"))
                        .put("phone", user.optString("phone")).put("departmentId", user.optInt("departmentId"))
                        .put("roleIds", user.getJSONArray("roleIds")));
            case "logout":
                sessions.remove(form.get("sessionKey"));
                return status(true, "success", "");
            case "getUnReadCount":
                int count = 0;
                for (JSONObject m : mailOf(user, 0)) {
                    count += m.getBoolean("read") ? 0 : 1;
                }
                return status(true, "success", new JSONObject().put("count", count));
            case "getUpdate":
                String newest = version.getString("newest");
                boolean newer = compareVersions(newest, get(form, "version")) > 0;
                return new JSONObject().put("result", newer ? 0 : 1).put("version", newest)
                        .put("url", newer ? abs(version.getString("url")) : "").toString();
            case "feedback":
                String info = get(form, "info").trim();
                if (info.isEmpty()) {
                    return error(400, "反馈内容不能为空");
                }
                feedback.put(new JSONObject().put("userId", user == null ? 0 : user.getInt("id"))
                        .put("info", info).put("time", now()));
                return error(200, "感谢您的反馈");
            case "getCopyRight":
                return error(200, baseUrl() + "/pages/copyright");
            case "getSerice":
                return error(200, baseUrl() + "/pages/service");
            case "sendVerifySms":
                return sendVerifySms(get(form, "type"), get(form, "mobile"));
            case "register":
                return register(form);
            case "forget":
                return forget(form);
            case "getChannelList":
                JSONObject channel = find(channels, "id", get(form, "channelId"));
                if (channel == null) {
                    return status(false, "栏目不存在", "");
                }
                return page(news(channel, null), intParam(form, "pageNo")).toString();
            case "getFocusNews":
                return news(null, null).toString();
            case "search":
                String word = get(form, "searchword").trim();
                JSONArray found = new JSONArray();
                for (int i = 0; i < channels.length() && !word.isEmpty(); i++) {
                    JSONArray list = news(channels.getJSONObject(i), word);
                    for (int j = 0; j < list.length(); j++) {
                        found.put(list.get(j));
                    }
                }
                return page(found, intParam(form, "pageNo")).toString();
            case "getContact":
                return page(contacts, intParam(form, "pageNo")).toString();
            case "getMessage":
                List<JSONObject> box = mailOf(user, intParam(form, "type"));
                JSONArray messages = new JSONArray();
                for (JSONObject m : box) {
                    messages.put(message(m));
                }
                return status(true, "success", page(messages, intParam(form, "pageNo")));
            case "getMessageDetails":
                JSONObject opened = ownMail(user, intParam(form, "id"));
                if (opened == null) {
                    return status(false, "邮件不存在", "");
                }
                opened.put("read", true);
                return status(true, "success", message(opened));
            case "trashMail":
            case "deleteMail":
                return removeMail(user, get(form, "ids"), "deleteMail".equals(method));
            case "sendMail":
                return sendMail(user, form);
            case "getAllReceiver":
                JSONArray receivers = new JSONArray();
                for (int i = 0; i < users.length(); i++) {
                    JSONObject u = users.getJSONObject(i);
                    receivers.put(new JSONObject().put("id", u.getInt("id")).put("username", u.getString("username"))
                            .put("realname", u.optString("realName")).put("departmentId", u.optInt("departmentId")));
                }
                return status(true, "success", receivers);
            case "uploadFile":
                if (upload == null) {
                    return status(false, "没有上传文件", "");
                }
                int id = nextFileId++;
                files.put(id + "/" + upload.name, upload);
                String uploadPath = baseUrl() + "/files/" + id + "/"
                        + URLEncoder.encode(upload.name, "UTF-8").replace("+", "%20");
                return status(true, "success", new JSONObject().put("id", id).put("uploadPath", uploadPath)
                        .put("name", upload.name).put("type", get(form, "type")));
            default:
                return null;
        }
    }

    private String login(Map<String, String> form) throws Exception {
        String username = get(form, "username");
        String password = get(form, "password");
        // The sign covers the form as sent, its values url-encoded.
        String signed = "username=" + URLEncoder.encode(username, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");
        if (!md5(signed + SIGN_SALT).equals(form.get("sign"))) {
            return status(false, "签名错误", "");
        }
        JSONObject user = find(users, "username", username);
        if (user == null || !user.getString("password").equals(password)) {
            return status(false, "用户名或密码错误", "");
        }
        return status(true, "success", openSession(user));
    }

    private String sendVerifySms(String type, String mobile) throws JSONException {
        if (!"register".equals(type) && !"forgetpass".equals(type)) {
            return error(400, "验证码类型错误");
        }
        if (!mobile.matches("\\d{11}")) {
            return error(400, "手机号码格式错误");
        }
        boolean known = find(users, "phone", mobile) != null;
        if ("register".equals(type) && known) {
            return error(400, "该手机号已注册");
        }
        if ("forgetpass".equals(type) && !known) {
            return error(400, "该手机号未注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(type + ":" + mobile, code);
        lastCodes.put(mobile, code);
        return error(200, "验证码已发送");
    }

    /** Answers LoginInfo: error 200 and the new user under info, else the reason as info.info. */
    private String register(Map<String, String> form) throws JSONException {
        String username = get(form, "username");
        String phone = get(form, "phone");
        String password = get(form, "password");
        String reason = null;
        if (username.isEmpty() || password.isEmpty()) {
            reason = "用户名和密码不能为空";
        } else if (find(users, "username", username) != null) {
            reason = "用户名已存在";
        } else if (find(users, "phone", phone) != null) {
            reason = "该手机号已注册";
        } else if (!checkCode("register", phone, get(form, "verifyCode"))) {
            reason = "验证码错误";
        }
        if (reason != null) {
            return new JSONObject().put("error", 400).put("info", new JSONObject().put("info", reason)).toString();
        }
        JSONObject user = new JSONObject().put("id", maxId(users) + 1).put("username", username)
                .put("password", password).put("phone", phone).put("realName", username).put("departmentId", 0)
                .put("roleIds", new JSONArray().put(4));
        users.put(user);
        JSONObject info = new JSONObject().put("uid", user.getInt("id")).put("username", username)
                .put("token", openSession(user)).put("avatar", "").put("info", "注册成功").put("votetoken", "");
        return new JSONObject().put("error", 200).put("info", info).toString();
    }

    private String forget(Map<String, String> form) throws JSONException {
        String phone = get(form, "phone");
        String password = get(form, "password");
        JSONObject user = find(users, "phone", phone);
        if (user == null) {
            return error(400, "该手机号未注册");
        }
        if (password.isEmpty()) {
            return error(400, "密码不能为空");
        }
        if (!checkCode("forgetpass", phone, get(form, "verifyCode"))) {
            return error(400, "验证码错误");
        }
        user.put("password", password);
        return error(200, "密码修改成功");
    }

    private boolean checkCode(String type, String phone, String code) {
        String issued = smsCodes.get(type + ":" + phone);
        if (issued == null || !issued.equals(code)) {
            return false;
        }
        smsCodes.remove(type + ":" + phone);
        return true;
    }

    private String openSession(JSONObject user) throws JSONException {
        String key = UUID.randomUUID().toString().replace("-", "");
        sessions.put(key, user.getInt("id"));
        return key;
    }

    /** The items of a channel (the focus items when channel is null), those whose title holds word if given. */
    private JSONArray news(JSONObject channel, String word) throws JSONException {
        JSONArray items = channel == null ? focus : channel.getJSONArray("items");
        JSONArray out = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = new JSONObject(items.getJSONObject(i).toString());
            if (word != null && !item.optString("title").contains(word)) {
                continue;
            }
            if (channel != null) {
                item.put("channelId", channel.getString("id")).put("channel", channel.getString("name"));
            }
            if (item.has("typeImg")) {
                item.put("typeImg", abs(item.getString("typeImg")));
            }
            out.put(item.put("url", baseUrl() + "/news/" + item.getInt("id")));
        }
        return out;
    }

    /** The user's mail in one box (0 inbox, 1 sent, 3 deleted), newest first. */
    private List<JSONObject> mailOf(JSONObject user, int box) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < mail.length(); i++) {
            JSONObject m = mail.getJSONObject(i);
            if (m.getInt("owner") == user.getInt("id") && m.getInt("box") == box) {
                list.add(m);
            }
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int byTime = b.optString("sendTime").compareTo(a.optString("sendTime"));
                return byTime != 0 ? byTime : b.optInt("id") - a.optInt("id");
            }
        });
        return list;
    }

    private JSONObject ownMail(JSONObject user, int id) throws JSONException {
        JSONObject m = find(mail, "id", id);
        return m != null && m.getInt("owner") == user.getInt("id") ? m : null;
    }

    private JSONObject message(JSONObject m) throws JSONException {
        JSONObject from = user(m.getInt("from"));
        JSONObject to = user(m.getInt("to"));
        return new JSONObject().put("id", m.getInt("id")).put("msgTitle", m.getString("title"))
                .put("msgContent", m.getString("content")).put("msgSendUser", from.optString("realName"))
                .put("msgSendUserName", from.getString("username")).put("msgReceiverUser", to.optString("realName"))
                .put("msgStatus", m.getBoolean("read") ? "true" : "false").put("msgBox", m.getInt("box"))
                .put("sendTime", m.getString("sendTime"));
    }

    /** trashMail moves inbox and sent mail to the deleted box; deleteMail removes deleted mail for good. */
    private String removeMail(JSONObject user, String ids, boolean forGood) throws JSONException {
        int done = 0;
        for (String id : ids.split(",")) {
            JSONObject m = ownMail(user, parseInt(id.trim()));
            if (m == null || (forGood && m.getInt("box") != 3)) {
                continue;
            }
            if (forGood) {
                for (int i = 0; i < mail.length(); i++) {
                    if (mail.getJSONObject(i) == m) {
                        mail.remove(i);
                        break;
                    }
                }
            } else {
                m.put("box", 3);
            }
            done++;
        }
        if (done == 0) {
            return status(false, "邮件不存在", "");
        }
        return status(true, "success", new JSONObject().put("id", ids));
    }

    /** Puts the mail in the receiver's inbox (unread) and the sender's sent box. */
    private String sendMail(JSONObject user, Map<String, String> form) throws JSONException {
        String title = get(form, "title");
        String content = get(form, "content");
        JSONObject to = find(users, "username", get(form, "receiverId"));
        if (to == null) {
            return status(false, "收件人不存在", "");
        }
        if (title.isEmpty() || content.isEmpty()) {
            return status(false, "标题和内容不能为空", "");
        }
        String time = now();
        int sent = 0;
        for (int box = 0; box <= 1; box++) {
            int owner = box == 0 ? to.getInt("id") : user.getInt("id");
            sent = nextMailId++;
            mail.put(new JSONObject().put("id", sent).put("owner", owner).put("box", box)
                    .put("from", user.getInt("id")).put("to", to.getInt("id")).put("title", title)
                    .put("content", content).put("sendTime", time).put("read", box == 1));
        }
        return status(true, "success", new JSONObject().put("id", sent));
    }

    private void serveGet(HttpExchange ex, String path) throws Exception {
        String[] parts = path.split("/", 3);
        String kind = parts.length > 1 ? parts[1] : "";
        String rest = parts.length > 2 ? parts[2] : "";
        if ("files".equals(kind) && files.containsKey(rest)) {
            Upload upload = files.get(rest);
            send(ex, 200, upload.type, upload.data);
        } else if ("img".equals(kind) && rest.endsWith(".png")) {
            send(ex, 200, "image/png", PNG);
        } else if ("pages".equals(kind) && pages.has(rest)) {
            JSONObject p = pages.getJSONObject(rest);
            send(ex, 200, "text/html; charset=utf-8", html(p.getString("title"), "<p>" + escape(p.getString("text")) + "</p>"));
        } else if ("news".equals(kind) && newsItem(parseInt(rest)) != null) {
            JSONObject item = newsItem(parseInt(rest));
            send(ex, 200, "text/html; charset=utf-8", html(item.getString("title"), item.optString("txt")));
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject newsItem(int id) throws JSONException {
        JSONObject item = find(focus, "id", id);
        for (int i = 0; i < channels.length() && item == null; i++) {
            item = find(channels.getJSONObject(i).getJSONArray("items"), "id", id);
        }
        return item;
    }

    private static byte[] html(String title, String body) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h1>"
                + escape(title) + "</h1>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String status(boolean ok, String message, Object body) throws JSONException {
        return new JSONObject().put("status", ok ? "true" : "false").put("message", message).put("body", body).toString();
    }

    private static String error(int code, String info) throws JSONException {
        return new JSONObject().put("error", code).put("info", info).toString();
    }

    private static JSONArray page(JSONArray list, int pageNo) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = Math.max(pageNo, 0) * PAGE_SIZE; i < list.length() && i < (pageNo + 1) * PAGE_SIZE; i++) {
            out.put(list.get(i));
        }
        return out;
    }

    private static JSONObject find(JSONArray list, String key, Object value) {
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item != null && String.valueOf(value).equals(item.optString(key))) {
                return item;
            }
        }
        return null;
    }

    private static int maxId(JSONArray list) {
        int max = 0;
        for (int i = 0; i < list.length(); i++) {
            max = Math.max(max, list.optJSONObject(i).optInt("id"));
        }
        return max;
    }

    private String abs(String path) {
        return path.startsWith("/") ? baseUrl() + path : path;
    }

    private static String get(Map<String, String> form, String name) {
        String value = form.get(name);
        return value == null ? "" : value;
    }

    private static int intParam(Map<String, String> form, String name) {
        return parseInt(get(form, name));
    }

    private static int parseInt(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Compares dotted version numbers, e.g. "1.0.10" > "1.0.2". */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Math.max(parseInt(x[i]), 0) : 0;
            int q = i < y.length ? Math.max(parseInt(y[i]), 0) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void parseForm(String body, Map<String, String> form) {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
    }

    /** Url-decodes; text that is not valid url-encoding (prebuilt params are sent raw) is kept as is. */
    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    /** Puts the plain fields into form and returns the file part (null when there is none). */
    private static Upload parseMultipart(byte[] body, String contentType, Map<String, String> form) {
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Upload upload = null;
        for (String part : text.split(Pattern.quote("--" + boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = new String(part.substring(0, head).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            String content = part.substring(head + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            byte[] data = content.getBytes(StandardCharsets.ISO_8859_1);
            String name = header(headers, "[; ]name=\"([^\"]*)\"");
            String fileName = header(headers, "[; ]filename=\"([^\"]*)\"");
            if (fileName == null && name != null) {
                form.put(name, new String(data, StandardCharsets.UTF_8));
            } else if (fileName != null) {
                String type = header(headers, "(?i)Content-Type:\\s*([^\\r\\n]+)");
                upload = new Upload(fileName.isEmpty() ? "file" : fileName,
                        type == null ? "application/octet-stream" : type.trim(), data);
            }
        }
        return upload;
    }

    private static String header(String headers, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(headers);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }

    /** An uploaded file kept in memory. */
    private static class Upload {
        final String name, type;
        final byte[] data;

        Upload(String name, String type, byte[] data) {
            this.name = name;
            this.type = type;
            this.data = data;
        }
    }
}
