/*
 * Client of the field-work backend: one static call per server method. Each call posts its form
 * to BASE_URL + "/" + method name on a background thread, with the stored session key, parses the
 * reply with a new instance of the caller's bean class and sends the caller's handler a Message:
 * data "callback" = the caller's method name, obj = the bean, arg1 = 1 when the parser accepted
 * the reply, 0 when not, -2 when the connection failed.
 */
package com.melberel.project.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.melberel.project.env.GlobalEnv;
import com.melberel.project.utils.SharedPrefUtils;
import com.melberel.project.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Each public call builds its body and reads the session key on the calling thread, then only
 * queues work, so it may be called from any thread. The reply comes back through the given handler
 * on that handler's own looper thread.
 */
public class Api {

    /** The backend address; a setting (System property "api.base.url"). */
    public static String BASE_URL = System.getProperty("api.base.url", "http://127.0.0.1:8090");

    /**
     * Only used inside getSign, where it is hashed together with the params; the salt text itself
     * is never appended to the output.
     */
    private static final String SIGN_SALT = "field-work";
    /**
     * Content type for every request except uploadFile, which sends multipart/form-data instead.
     */
    private static final String FORM = "application/x-www-form-urlencoded";

    /** One worker thread, so replies arrive in the order the calls were made. */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "api");
            // A daemon thread does not keep the process from exiting, so requests still queued or
            // running at exit are dropped rather than awaited.
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Appends a sign field holding the lowercase hex MD5 of the params followed by SIGN_SALT; for
     * params "a=1" the result is "a=1&sign=" plus 32 hex characters. The hash covers the exact
     * text, so the params should already be in their final encoded order and form.
     */
    public static String getSign(String params) {
        return params + "&sign=" + md5(params + SIGN_SALT);
    }

    public static void login(String params, Class<? extends BaseBean> cls, Handler handler, String callback) {
        // Unlike the other calls, login takes its params ready-built rather than through form; a
        // stored session key is still appended by post.
        post("login", params, cls, handler, callback);
    }

    public static void getUserInfo(Class<? extends BaseBean> cls, Handler handler, String callback) {
        // Calls with no arguments of their own send only the sessionKey field, or an empty body
        // when no key is stored.
        post("getUserInfo", "", cls, handler, callback);
    }

    public static void logout(Class<? extends BaseBean> cls, Handler handler, String callback) {
        post("logout", "", cls, handler, callback);
    }

    public static void getUnReadCount(Class<? extends BaseBean> cls, Handler handler, String callback) {
        post("getUnReadCount", "", cls, handler, callback);
    }

    public static void getUpdate(Class<? extends BaseBean> cls, Handler handler, String callback) {
        // The running app's version from GlobalEnv is sent as the version field.
        post("getUpdate", form("version", GlobalEnv.VERSION), cls, handler, callback);
    }

    public static void feedback(String info, Class<? extends BaseBean> cls, Handler handler, String callback) {
        post("feedback", form("info", info), cls, handler, callback);
    }

    public static void getCopyRight(Class<? extends BaseBean> cls, Handler handler, String callback) {
        post("getCopyRight", "", cls, handler, callback);
    }

    public static void getSerice(Class<? extends BaseBean> cls, Handler handler, String callback) {
        post("getSerice", "", cls, handler, callback);
    }

    public static void sendVerifySms(String type, String mobile, Class<? extends BaseBean> cls, Handler handler, String callback) {
        post("sendVerifySms", form("type", type, "mobile", mobile), cls, handler, callback);
    }

    public static void register(String username, String phone, String password, String verifyCode,
                                Class<? extends BaseBean> cls, Handler handler, String callback) {
        post("register", form("username", username, "phone", phone, "password", password, "verifyCode", verifyCode),
                cls, handler, callback);
    }

    public static void forget(String phone, String password, String verifyCode,
                              Class<? extends BaseBean> cls, Handler handler, String callback) {
        post("forget", form("phone", phone, "password", password, "verifyCode", verifyCode), cls, handler, callback);
    }

    public static void getChannelList(String channelId, int pageNo, Class<? extends BaseBean> cls, Handler handler, String callback) {
        // Numbers go as decimal text: channelId "3" and pageNo 2 give "channelId=3&pageNo=2"
        // before the session key is added.
        post("getChannelList", form("channelId", channelId, "pageNo", pageNo), cls, handler, callback);
    }

    public static void getFocusNews(Class<? extends BaseBean> cls, Handler handler, String callback) {
        post("getFocusNews", "", cls, handler, callback);
    }

    public static void search(String searchword, int pageNo, Class<? extends BaseBean> cls, Handler handler, String callback) {
        post("search", form("searchword", searchword, "pageNo", pageNo), cls, handler, callback);
    }

    public static void getContact(int pageNo, Class<? extends BaseBean> cls, Handler handler, String callback) {
        post("getContact", form("pageNo", pageNo), cls, handler, callback);
    }

    public static void getMessage(int pageNo, int type, Class<? extends BaseBean> cls, Handler handler, String callback) {
        post("getMessage", form("pageNo", pageNo, "type", type), cls, handler, callback);
    }

    public static void getMessageDetails(int id, Class<? extends BaseBean> cls, Handler handler, String callback) {
        post("getMessageDetails", form("id", id), cls, handler, callback);
    }

    public static void trashMail(int ids, Class<? extends BaseBean> cls, Handler handler, String callback) {
        // A single int is sent under the field name ids.
        post("trashMail", form("ids", ids), cls, handler, callback);
    }

    public static void deleteMail(int ids, Class<? extends BaseBean> cls, Handler handler, String callback) {
        post("deleteMail", form("ids", ids), cls, handler, callback);
    }

    public static void sendMail(String title, String receiverId, String content,
                                Class<? extends BaseBean> cls, Handler handler, String callback) {
        post("sendMail", form("title", title, "receiverId", receiverId, "content", content), cls, handler, callback);
    }

    public static void getAllReceiver(Class<? extends BaseBean> cls, Handler handler, String callback) {
        post("getAllReceiver", "", cls, handler, callback);
    }

    public static void getProjectList(int pageType, int pageNo, Class<? extends BaseBean> cls, Handler handler, String callback) {
        post("getProjectList", form("pageType", pageType, "pageNo", pageNo), cls, handler, callback);
    }

    public static void getProject(int pageType, String id, Class<? extends BaseBean> cls, Handler handler, String callback) {
        post("getProject", form("pageType", pageType, "id", id), cls, handler, callback);
    }

    public static void deleteProject(int pageType, String id, Class<? extends BaseBean> cls, Handler handler, String callback) {
        post("deleteProject", form("pageType", pageType, "id", id), cls, handler, callback);
    }

    public static void saveProject(int pageType, String params, Class<? extends BaseBean> cls, Handler handler, String callback) {
        // The pageType field comes first and the caller's params follow unchanged; with empty
        // params only pageType (and the session key) is sent.
        post("saveProject", join(form("pageType", pageType), params), cls, handler, callback);
    }

    public static void updateProject(int pageType, String params, Class<? extends BaseBean> cls, Handler handler, String callback) {
        post("updateProject", join(form("pageType", pageType), params), cls, handler, callback);
    }

    public static void getReplyProject(int pageType, String id, Class<? extends BaseBean> cls, Handler handler, String callback) {
        post("getReplyProject", form("pageType", pageType, "id", id), cls, handler, callback);
    }

    public static void saveReplyProject(int pageModule, String params, Class<? extends BaseBean> cls, Handler handler, String callback) {
        // Built like saveProject, but the leading field is pageModule.
        post("saveReplyProject", join(form("pageModule", pageModule), params), cls, handler, callback);
    }

    public static void getTaskReply(int asid, Class<? extends BaseBean> cls, Handler handler, String callback) {
        post("getTaskReply", form("asid", asid), cls, handler, callback);
    }

    public static void readTaskStatus(int asreid, Class<? extends BaseBean> cls, Handler handler, String callback) {
        post("readTaskStatus", form("asreid", asreid), cls, handler, callback);
    }

    public static void getAllCompany(Class<? extends BaseBean> cls, Handler handler, String callback) {
        post("getAllCompany", "", cls, handler, callback);
    }

    public static void getAllLeader(Class<? extends BaseBean> cls, Handler handler, String callback) {
        post("getAllLeader", "", cls, handler, callback);
    }

    /**
     * Posts multipart/form-data: each pair of params as a field, the file as part "file".
     */
    public static void uploadFile(final String params, final String path, final String mimeType,
                                  final Class<? extends BaseBean> cls, final Handler handler, final String callback) {
        // Read here on the caller's thread, as in post, so the key in effect at call time is the
        // one sent.
        final String session = sessionKey();
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                // The boundary is derived from the current time, so each upload gets a different
                // boundary.
                String boundary = "----fieldwork" + System.currentTimeMillis();
                byte[] body;
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // The session key is joined on the same way as in post, then the whole string
                    // is split back into pairs so each pair becomes its own part.
                    String fields = join(params, session.isEmpty() ? "" : form("sessionKey", session));
                    for (String pair : fields.split("&")) {
                        int eq = pair.indexOf('=');
                        // Each pair is cut at its first '='. A pair with no '=' or an empty name
                        // is skipped, so empty params with no key give no field parts. Each value
                        // is written exactly as it stands in the string.
                        if (eq > 0) {
                            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
                                    + pair.substring(0, eq) + "\"\r\n\r\n" + pair.substring(eq + 1) + "\r\n").getBytes("UTF-8"));
                        }
                    }
                    File file = new File(path);
                    // The part's filename is only the last path segment. The whole file is read
                    // into memory, so the body is the file size plus the part headers.
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                            + file.getName() + "\"\r\nContent-Type: " + mimeType + "\r\n\r\n").getBytes("UTF-8"));
                    // readAll closes the stream. A missing file throws FileNotFoundException at
                    // the constructor, which the catch below handles.
                    out.write(readAll(new FileInputStream(file)));
                    out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
                    body = out.toByteArray();
                } catch (IOException e) {
                    // Any failure while building the body leaves it null; exchange then reports
                    // arg1 -2 without opening a connection.
                    body = null;
                }
                // This runs on WORKER like every post request, so an upload waits behind earlier
                // calls and delays later ones.
                exchange("uploadFile", "multipart/form-data; boundary=" + boundary, body, cls, handler, callback);
            }
        });
    }

    private static void post(final String method, String params, final Class<? extends BaseBean> cls,
                             final Handler handler, final String callback) {
        String session = sessionKey();
        // With params "pageNo=1" and a stored key k this gives "pageNo=1&sessionKey=k", with k
        // url-encoded. With no key stored, the params go unchanged.
        final String body = join(params, session.isEmpty() ? "" : form("sessionKey", session));
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                byte[] bytes = null;
                try {
                    // UTF-8 is a standard charset, so bytes stays null here only if encoding
                    // throws; exchange then reports a null body as -2.
                    bytes = body.getBytes("UTF-8");
                } catch (IOException e) {
                }
                exchange(method, FORM, bytes, cls, handler, callback);
            }
        });
    }

    /** Sends one request (null body: nothing to send, counts as failed) and hands the result on. */
    private static void exchange(String method, String contentType, byte[] body,
                                 Class<? extends BaseBean> cls, Handler handler, String callback) {
        BaseBean bean;
        try {
            // The bean is created before any network work, so even a failed request hands the
            // handler a fresh, unparsed bean rather than null. A class without an accessible
            // no-arg constructor throws here on WORKER, and no message is sent.
            bean = cls.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        int result;
        HttpURLConnection conn = null;
        try {
            // A null body is routed through the same IOException path, so it counts as a
            // connection failure (-2).
            if (body == null) {
                throw new IOException("nothing to send");
            }
            conn = (HttpURLConnection) new URL(BASE_URL + "/" + method).openConnection();
            // Connecting waits at most 10 s and each read at most 20 s. A timeout throws
            // SocketTimeoutException, an IOException, so the result is -2.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", contentType);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            // Any status other than 200 becomes -2, and that reply's body is not handed to the
            // parser.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            String text = new String(readAll(conn.getInputStream()), "UTF-8");
            // Whether the result is 1 or 0 depends only on what the bean's parser returns for the
            // full reply text.
            result = bean.parser(text) ? 1 : 0;
        } catch (IOException e) {
            // Only IOExceptions map to -2. A RuntimeException from parser leaves exchange, and no
            // message is sent.
            result = -2;
        } finally {
            // This runs on success and failure alike; conn is still null only when the body was
            // null.
            if (conn != null) {
                conn.disconnect();
            }
        }
        // sendMessage queues the message on the handler's looper, so the caller's handling runs on
        // that thread, not on WORKER.
        Message msg = handler.obtainMessage();
        Bundle data = new Bundle();
        // Several requests can share one handler, so the handler tells replies apart by this name.
        data.putString("callback", callback);
        msg.setData(data);
        msg.obj = bean;
        msg.arg1 = result;
        handler.sendMessage(msg);
    }

    private static String sessionKey() {
        // An empty string means no key is stored, and no sessionKey field is added.
        return SharedPrefUtils.getString("login_sessionKey", "");
    }

    /** name1, value1, name2, value2, ... as an url-encoded query string. */
    private static String form(Object... pairs) {
        // Arguments come as name, value pairs; an odd count throws ArrayIndexOutOfBoundsException.
        // Names are appended as given. Values pass through String.valueOf and url-encoding, and a
        // null value becomes empty: form("type", 1, "mobile", null) gives "type=1&mobile=".
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(pairs[i]).append('=')
                    .append(pairs[i + 1] == null ? "" : Utils.encode(String.valueOf(pairs[i + 1])));
        }
        return builder.toString();
    }

    private static String join(String a, String b) {
        // A null or empty first part returns b alone, so b must not be null. An empty b returns a
        // alone, so join("", "") gives "". Otherwise the two are joined with '&'.
        if (a == null || a.isEmpty()) {
            return b;
        }
        return b.isEmpty() ? a : a + "&" + b;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The stream is copied in chunks of up to 8192 bytes until end of stream, so the whole
            // content is held in memory.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // The stream is closed whether reading succeeds or fails, so callers hand it over and
            // never close it themselves.
            in.close();
        }
    }

    private static String md5(String text) {
        try {
            // MD5 of the UTF-8 bytes always gives 16 bytes.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0..255, so a byte of -1 prints as "ff". The
                // 16 bytes give 32 lowercase characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
