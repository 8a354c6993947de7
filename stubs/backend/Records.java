/*
 * Stand-in backend, record calls: project records of the five kinds (pageType 0..4), tasks with
 * their per-receiver responses (pageType 5 issued, 7 received) and applications with their replies
 * (pageType 6 to approve, 8 filed), plus the department and leader pickers. State is in memory,
 * seeded from seed.json "records"; BackendServer hands these calls to handle().
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Answers each named call through handle(), which refuses a missing user, then dispatches on the
 * method to helpers that read or change in-memory lists of projects, tasks and applications, one
 * call at a time under the object's lock. New ids come from counters that the constructor starts
 * at the largest seeded id, so new records never reuse a seeded id. Replies are JSON envelopes
 * built by ok() and fail(), except project lists for kinds 0..4, which come back as a bare array.
 * Project region names come from an area table read at construction; without it the county name is
 * the id.
 */
public class Records {

    private static final int PAGE_SIZE = 10;
    /** The id key ProjectList.Project.parser reads for each kind. */
    private static final String[] ID_KEYS = {"fupinProjectId", "fupinLogId", "fupinWorkId", "bangfuId", "countyId"};
    /** The fields ProjectEditActivity sends for each kind; the reply uses the same keys. */
    private static final String[][] FIELDS = {
            {"title", "description", "regionId"},
            {"title", "description", "bangfuTarget", "bangfuResponsiblePerson", "regionId"},
            {"title", "description", "type", "workStatus", "name", "deadline"},
            {"title", "description", "target", "responsiblePersonName", "regionId"},
            {"description", "regionId", "name", "phone"}
    };
    /** The file fields collectImage, collectAttach and collectVideo send. */
    private static final String[] FILE_FIELDS = {"picPaths", "picNames", "attachmentPaths", "attachmentNames", "mediaPath", "mediaName"};

    private final BackendServer server;
    private final JSONArray departments;
    private final List<JSONObject> projects = new ArrayList<>();
    private final List<JSONObject> tasks = new ArrayList<>();
    private final List<JSONObject> applications = new ArrayList<>();
    private int projectSeq, taskSeq, responseSeq, applicationSeq;
    /** county id -> {province, city, county}, from the app's area.json */
    private final Map<Integer, String[]> regions = new HashMap<>();

    public Records(JSONObject seed, BackendServer server) {
        this.server = server;
        JSONArray deps = seed.optJSONArray("departments");
        departments = deps != null ? deps : new JSONArray();
        JSONObject records = seed.optJSONObject("records");
        if (records == null) {
            records = new JSONObject();
        }
        projectSeq = load(records.optJSONArray("projects"), projects, "id");
        taskSeq = load(records.optJSONArray("tasks"), tasks, "asid");
        applicationSeq = load(records.optJSONArray("applications"), applications, "applicationId");
        for (JSONObject t : tasks) {
            JSONArray rs = t.optJSONArray("responses");
            for (int i = 0; rs != null && i < rs.length(); i++) {
                responseSeq = Math.max(responseSeq, rs.optJSONObject(i).optInt("asreid"));
            }
        }
        loadRegions(new File(System.getProperty("backend.area", "src/main/assets/area.json")));
    }

    private static int load(JSONArray from, List<JSONObject> to, String idKey) {
        int max = 0;
        for (int i = 0; from != null && i < from.length(); i++) {
            JSONObject o = from.optJSONObject(i);
            to.add(o);
            max = Math.max(max, o.optInt(idKey));
        }
        return max;
    }

    /** area.json: body."0" lists provinces ({id: name, type}); body.<id> maps child ids to names. */
    private void loadRegions(File file) {
        try {
            JSONObject body = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                    .getJSONObject("body");
            JSONArray provinces = body.getJSONArray("0");
            for (int i = 0; i < provinces.length(); i++) {
                JSONObject p = provinces.getJSONObject(i);
                String pid = null;
                for (Iterator<String> it = p.keys(); it.hasNext(); ) {
                    String k = it.next();
                    if (!"type".equals(k)) {
                        pid = k;
                    }
                }
                JSONObject sub = body.optJSONObject(pid);
                if (sub == null) {
                    continue;
                }
                String pname = p.optString(pid);
                if (p.optInt("type") == 0) {
                    // a single-level province: its own entry lists the counties
                    addCounties(sub, pname, pname);
                } else {
                    for (Iterator<String> it = sub.keys(); it.hasNext(); ) {
                        String cid = it.next();
                        JSONObject counties = body.optJSONObject(cid);
                        if (counties != null) {
                            addCounties(counties, pname, sub.optString(cid));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // no area table: region names fall back to the id
        }
    }

    private void addCounties(JSONObject counties, String province, String city) {
        for (Iterator<String> it = counties.keys(); it.hasNext(); ) {
            String id = it.next();
            try {
                regions.put(Integer.parseInt(id), new String[]{province, city, counties.optString(id)});
            } catch (NumberFormatException e) {
                // not a region id
            }
        }
    }

    public synchronized String handle(String method, Map<String, String> form, JSONObject user) {
        if (user == null) {
            return fail("请先登录");
        }
        try {
            int me = user.optInt("id");
            switch (method) {
                case "getProjectList":
                    return getProjectList(intOf(form.get("pageType")), Math.max(0, intOf(form.get("pageNo"))), me);
                case "getProject":
                    return getProject(intOf(form.get("pageType")), intOf(form.get("id")), me);
                case "deleteProject":
                    return deleteProject(intOf(form.get("pageType")), intOf(form.get("id")), me);
                case "saveProject":
                    return saveProject(intOf(form.get("pageType")), form, me);
                case "updateProject":
                    return updateProject(intOf(form.get("pageType")), form);
                case "getReplyProject":
                    return getReplyProject(intOf(form.get("pageType")), intOf(form.get("id")), me);
                case "saveReplyProject":
                    return saveReplyProject(intOf(form.get("pageModule")), form, me);
                case "getTaskReply":
                    return getTaskReply(intOf(form.get("asid")), me);
                case "readTaskStatus":
                    return readTaskStatus(intOf(form.get("asreid")), me);
                case "getAllCompany":
                    return getAllCompany(me);
                case "getAllLeader":
                    return getAllLeader(me);
                default:
                    return fail("未知请求");
            }
        } catch (JSONException e) {
            return fail("数据错误");
        }
    }

    // ---- lists ----

    private String getProjectList(int pageType, int pageNo, int me) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        if (pageType >= 0 && pageType <= 4) {
            for (JSONObject p : newestFirst(projects, "id")) {
                if (p.optInt("kind") == pageType) {
                    rows.add(projectJson(p));
                }
            }
            // ProjectList reads a bare array
            return new JSONArray(page(rows, pageNo)).toString();
        }
        if (pageType == 5) {
            for (JSONObject t : newestFirst(tasks, "asid")) {
                if (t.optInt("fromUserId") == me) {
                    rows.add(taskJson(t, null, false));
                }
            }
        } else if (pageType == 7) {
            for (JSONObject t : newestFirst(tasks, "asid")) {
                JSONObject r = response(t, "toUserId", me);
                if (r != null) {
                    rows.add(taskJson(t, r, false));
                }
            }
        } else if (pageType == 6 || pageType == 8) {
            String key = pageType == 6 ? "toUserId" : "fromUserId";
            for (JSONObject a : newestFirst(applications, "applicationId")) {
                if (a.optInt(key) == me) {
                    rows.add(applicationJson(a, false));
                }
            }
        } else {
            return fail("未知类型");
        }
        return ok(new JSONArray(page(rows, pageNo)));
    }

    /** pageNo counts from 0, as the list activities and ViewPageTracker do. */
    private static List<JSONObject> page(List<JSONObject> rows, int pageNo) {
        int from = Math.min(rows.size(), pageNo * PAGE_SIZE);
        return rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE));
    }

    private static List<JSONObject> newestFirst(List<JSONObject> list, String idKey) {
        List<JSONObject> out = new ArrayList<>(list);
        out.sort((a, b) -> b.optInt(idKey) - a.optInt(idKey));
        return out;
    }

    private String getTaskReply(int asid, int me) throws JSONException {
        JSONObject t = find(tasks, "asid", asid);
        if (t == null || t.optInt("fromUserId") != me) {
            return fail("任务不存在");
        }
        JSONArray body = new JSONArray();
        JSONArray rs = t.getJSONArray("responses");
        for (int i = 0; i < rs.length(); i++) {
            body.put(taskJson(t, rs.getJSONObject(i), true));
        }
        return ok(body);
    }

    // ---- single records ----

    private String getProject(int pageType, int id, int me) throws JSONException {
        if (pageType >= 0 && pageType <= 4) {
            JSONObject p = project(pageType, id);
            return p == null ? fail("记录不存在") : ok(projectJson(p));
        }
        if (pageType == 5 || pageType == 7) {
            JSONObject t = find(tasks, "asid", id);
            JSONObject r = t == null ? null : response(t, "toUserId", me);
            if (t == null || (r == null && t.optInt("fromUserId") != me)) {
                return fail("任务不存在");
            }
            return ok(taskJson(t, r, false));
        }
        if (pageType == 6 || pageType == 8) {
            JSONObject a = application(id, me);
            return a == null ? fail("申请不存在") : ok(applicationJson(a, false));
        }
        return fail("未知类型");
    }

    private String deleteProject(int pageType, int id, int me) throws JSONException {
        JSONObject found = null;
        List<JSONObject> list = null;
        if (pageType >= 0 && pageType <= 4) {
            found = project(pageType, id);
            list = projects;
        } else if (pageType == 5 || pageType == 7) {
            found = find(tasks, "asid", id);
            if (found != null && found.optInt("fromUserId") != me) {
                found = null;
            }
            list = tasks;
        } else if (pageType == 6 || pageType == 8) {
            found = application(id, me);
            list = applications;
        }
        if (found == null) {
            return fail("记录不存在");
        }
        list.remove(found);
        return ok(idBody(id));
    }

    private String saveProject(int pageType, Map<String, String> form, int me) throws JSONException {
        if (pageType >= 0 && pageType <= 4) {
            JSONObject p = new JSONObject();
            p.put("kind", pageType);
            p.put("id", ++projectSeq);
            p.put("userId", me);
            p.put("dateline", now());
            copy(form, p, FIELDS[pageType]);
            copy(form, p, FILE_FIELDS);
            projects.add(p);
            return ok(idBody(p.getInt("id")));
        }
        if (pageType == 5) {
            // TaskEditActivity: title, content, toUserIds (comma-separated ids), answerType, deadline
            List<Integer> receivers = new ArrayList<>();
            for (String s : split(form.get("toUserIds"))) {
                int uid = intOf(s.trim());
                if (server.user(uid) != null && !receivers.contains(uid)) {
                    receivers.add(uid);
                }
            }
            if (receivers.isEmpty()) {
                return fail("接收任务人不能为空");
            }
            // with an id (the edit screen) the task is rewritten, keeping the kept receivers' responses
            JSONObject t = form.containsKey("id") ? find(tasks, "asid", intOf(form.get("id"))) : null;
            if (t == null || t.optInt("fromUserId") != me) {
                t = new JSONObject();
                t.put("asid", ++taskSeq);
                t.put("fromUserId", me);
                t.put("dateline", now());
                t.put("responses", new JSONArray());
                tasks.add(t);
            }
            t.put("title", str(form, "title"));
            t.put("content", str(form, "content"));
            t.put("answerType", intOf(form.get("answerType")) == 1 ? 1 : 0);
            t.put("deadline", str(form, "deadline"));
            copy(form, t, FILE_FIELDS);
            JSONArray old = t.getJSONArray("responses");
            JSONArray rs = new JSONArray();
            for (int uid : receivers) {
                JSONObject r = null;
                for (int i = 0; i < old.length(); i++) {
                    if (old.getJSONObject(i).optInt("toUserId") == uid) {
                        r = old.getJSONObject(i);
                    }
                }
                if (r == null) {
                    r = new JSONObject();
                    r.put("asreid", ++responseSeq);
                    r.put("toUserId", uid);
                    r.put("responseState", 0);
                }
                rs.put(r);
            }
            t.put("responses", rs);
            return ok(idBody(t.getInt("asid")));
        }
        if (pageType == 6) {
            // TaskEditActivity: title, content, leaderName (the picked leader's id)
            JSONObject leader = userByIdOrName(str(form, "leaderName"));
            if (leader == null) {
                return fail("上级部门/领导不能为空");
            }
            JSONObject a = form.containsKey("id") ? find(applications, "applicationId", intOf(form.get("id"))) : null;
            if (a == null || a.optInt("fromUserId") != me) {
                a = new JSONObject();
                a.put("applicationId", ++applicationSeq);
                a.put("fromUserId", me);
                a.put("applicationTime", now());
                applications.add(a);
            }
            a.put("toUserId", leader.optInt("id"));
            a.put("title", str(form, "title"));
            a.put("content", str(form, "content"));
            copy(form, a, FILE_FIELDS);
            return ok(idBody(a.getInt("applicationId")));
        }
        return fail("未知类型");
    }

    private String updateProject(int pageType, Map<String, String> form) throws JSONException {
        JSONObject p = pageType >= 0 && pageType <= 4 ? project(pageType, intOf(form.get("id"))) : null;
        if (p == null) {
            return fail("记录不存在");
        }
        copy(form, p, FIELDS[pageType]);
        // the edit screen sends every file it still shows, so absent ones are dropped
        copy(form, p, FILE_FIELDS);
        return ok(idBody(p.getInt("id")));
    }

    // ---- replies ----

    private String getReplyProject(int pageType, int id, int me) throws JSONException {
        if (pageType == 7) {
            // id is the receiver's asreid
            for (JSONObject t : tasks) {
                JSONObject r = response(t, "asreid", id);
                if (r != null && r.optInt("toUserId") == me) {
                    return ok(taskJson(t, r, true));
                }
            }
            return fail("回复不存在");
        }
        if (pageType == 6 || pageType == 8) {
            JSONObject a = application(id, me);
            return a == null ? fail("申请不存在") : ok(applicationJson(a, true));
        }
        return fail("未知类型");
    }

    private String saveReplyProject(int pageModule, Map<String, String> form, int me) throws JSONException {
        if (pageModule == 0) {
            // content, asreid, answerType=1 and the files
            int asreid = intOf(form.get("asreid"));
            for (JSONObject t : tasks) {
                JSONObject r = response(t, "asreid", asreid);
                if (r != null && r.optInt("toUserId") == me) {
                    r.put("responseState", 1);
                    r.put("responseContent", str(form, "content"));
                    r.put("responseDateline", now());
                    copy(form, r, FILE_FIELDS);
                    return ok(idBody(asreid));
                }
            }
            return fail("任务不存在");
        }
        if (pageModule == 1) {
            // content, id (applicationId) and the files; only the leader it was filed to replies
            JSONObject a = find(applications, "applicationId", intOf(form.get("id")));
            if (a == null || a.optInt("toUserId") != me) {
                return fail("申请不存在");
            }
            JSONObject reply = new JSONObject();
            reply.put("content", str(form, "content"));
            reply.put("time", now());
            copy(form, reply, FILE_FIELDS);
            a.put("reply", reply);
            return ok(idBody(a.getInt("applicationId")));
        }
        return fail("未知类型");
    }

    /** Opening a received task: a task that needs no reply counts as handled once read. */
    private String readTaskStatus(int asreid, int me) throws JSONException {
        for (JSONObject t : tasks) {
            JSONObject r = response(t, "asreid", asreid);
            if (r != null && r.optInt("toUserId") == me) {
                if (t.optInt("answerType") == 0 && r.optInt("responseState") == 0) {
                    r.put("responseState", 1);
                    r.put("responseDateline", now());
                }
                return ok(idBody(asreid));
            }
        }
        return fail("任务不存在");
    }

    // ---- pickers ----

    /** Departments with the users who receive tasks (roles 3 and 4), for CompanySelector. */
    private String getAllCompany(int me) throws JSONException {
        List<JSONObject> deps = new ArrayList<>();
        for (int i = 0; i < departments.length(); i++) {
            deps.add(departments.getJSONObject(i));
        }
        deps.sort((a, b) -> a.optInt("departSort") - b.optInt("departSort"));
        JSONArray body = new JSONArray();
        JSONArray users = server.users();
        for (JSONObject d : deps) {
            JSONArray staff = new JSONArray();
            for (int i = 0; i < users.length(); i++) {
                JSONObject u = users.getJSONObject(i);
                if (u.optInt("departmentId") == d.optInt("departId") && u.optInt("id") != me
                        && (hasRole(u, 3) || hasRole(u, 4))) {
                    staff.put(staffJson(u));
                }
            }
            JSONObject o = new JSONObject();
            o.put("departId", d.optInt("departId"));
            o.put("departSort", d.optInt("departSort"));
            o.put("departName", d.optString("departName"));
            o.put("staffList", staff);
            body.put(o);
        }
        return ok(body);
    }

    /** The leaders (role 2) an application can go to, as one role group for CompanySelector. */
    private String getAllLeader(int me) throws JSONException {
        JSONArray staff = new JSONArray();
        JSONArray users = server.users();
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (hasRole(u, 2) && u.optInt("id") != me) {
                staff.put(staffJson(u));
            }
        }
        JSONObject group = new JSONObject();
        group.put("roleId", 2);
        group.put("roleName", "领导");
        group.put("staffList", staff);
        return ok(new JSONArray().put(group));
    }

    // ---- reply objects ----

    /** One record as ProjectList.Project.parser reads it, with the keys of its kind. */
    private JSONObject projectJson(JSONObject p) throws JSONException {
        int kind = p.getInt("kind");
        JSONObject o = new JSONObject();
        o.put(ID_KEYS[kind], p.getInt("id"));
        for (String f : FIELDS[kind]) {
            if ("regionId".equals(f)) {
                int regionId = p.optInt("regionId");
                String[] r = regions.get(regionId);
                o.put("regionId", regionId);
                o.put("provinceName", r != null ? r[0] : "");
                o.put("cityName", r != null ? r[1] : "");
                o.put("countyName", r != null ? r[2] : String.valueOf(regionId));
            } else {
                o.put(f, p.optString(f));
            }
        }
        o.put("user", username(p.optInt("userId")));
        putFiles(o, p);
        o.put("MediaPath", url(p.optString("mediaPath")));
        o.put("MediaName", p.optString("mediaName"));
        return o;
    }

    /**
     * A task as TaskList.TaskInfo.parser reads it; with a response, that receiver's state too.
     * The files are the task's, or the response's when responseFiles is set.
     */
    private JSONObject taskJson(JSONObject t, JSONObject r, boolean responseFiles) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("asid", t.getInt("asid"));
        o.put("assignTitle", t.optString("title"));
        o.put("assignContent", t.optString("content"));
        o.put("assignDateline", t.optString("dateline"));
        o.put("assignDeadline", t.optString("deadline"));
        o.put("answerType", t.optInt("answerType"));
        o.put("fromUser", userRef(t.optInt("fromUserId")));
        JSONArray toUsers = new JSONArray();
        JSONArray rs = t.getJSONArray("responses");
        for (int i = 0; i < rs.length(); i++) {
            toUsers.put(userRef(rs.getJSONObject(i).optInt("toUserId")));
        }
        o.put("toUserList", toUsers);
        if (r != null) {
            o.put("asreid", r.getInt("asreid"));
            o.put("toUser", userRef(r.optInt("toUserId")));
            o.put("responseState", r.optInt("responseState"));
            o.put("responseContent", r.optString("responseContent"));
            o.put("responseDateline", r.optString("responseDateline"));
        }
        JSONObject files = responseFiles && r != null ? r : t;
        putFiles(o, files);
        o.put("mediaPath", url(files.optString("mediaPath")));
        o.put("mediaName", files.optString("mediaName"));
        return o;
    }

    /** An application as TaskInfo.parser reads it; the files are the reply's when replyFiles is set. */
    private JSONObject applicationJson(JSONObject a, boolean replyFiles) throws JSONException {
        JSONObject reply = a.optJSONObject("reply");
        JSONObject o = new JSONObject();
        o.put("applicationId", a.getInt("applicationId"));
        o.put("applicationTitle", a.optString("title"));
        o.put("applicationContent", a.optString("content"));
        o.put("applicationTime", a.optString("applicationTime"));
        o.put("applicationUser", username(a.optInt("fromUserId")));
        o.put("receiverUser", username(a.optInt("toUserId")));
        o.put("toUser", userRef(a.optInt("toUserId")));
        o.put("applicationStatus", reply != null);
        o.put("replyContent", reply != null ? reply.optString("content") : "");
        o.put("replyTime", reply != null ? reply.optString("time") : "");
        JSONObject files = replyFiles ? (reply != null ? reply : new JSONObject()) : a;
        putFiles(o, files);
        o.put("mediaPath", url(files.optString("mediaPath")));
        o.put("mediaName", files.optString("mediaName"));
        return o;
    }

    /** picAttachments and attachments, always present (the detail screens read their lengths). */
    private void putFiles(JSONObject o, JSONObject src) throws JSONException {
        JSONArray pics = new JSONArray();
        String[] paths = split(src.optString("picPaths"));
        String[] names = split(src.optString("picNames"));
        for (int i = 0; i < paths.length; i++) {
            JSONObject pic = new JSONObject();
            pic.put("picturePath", url(paths[i]));
            pic.put("pictureName", i < names.length ? names[i] : "");
            pics.put(pic);
        }
        o.put("picAttachments", pics);
        JSONArray atts = new JSONArray();
        paths = split(src.optString("attachmentPaths"));
        names = split(src.optString("attachmentNames"));
        for (int i = 0; i < paths.length; i++) {
            JSONObject att = new JSONObject();
            att.put("attachmentPath", url(paths[i]));
            att.put("attachmentName", i < names.length ? names[i] : "");
            atts.put(att);
        }
        o.put("attachments", atts);
    }

    /** Stored paths may be server-relative; the app takes a path starting with "http" as uploaded. */
    private String url(String path) {
        if (path.isEmpty() || path.startsWith("http")) {
            return path;
        }
        return server.baseUrl() + (path.startsWith("/") ? "" : "/") + path;
    }

    private JSONObject userRef(int id) throws JSONException {
        JSONObject u = server.user(id);
        JSONObject o = new JSONObject();
        o.put("id", id);
        o.put("username", u != null ? u.optString("username") : "");
        o.put("roleid", u != null && u.optJSONArray("roleIds") != null ? u.optJSONArray("roleIds").optInt(0) : 0);
        return o;
    }

    private static JSONObject staffJson(JSONObject u) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("id", u.optInt("id"));
        o.put("username", u.optString("username"));
        return o;
    }

    // ---- lookups ----

    private JSONObject project(int kind, int id) {
        for (JSONObject p : projects) {
            if (p.optInt("kind") == kind && p.optInt("id") == id) {
                return p;
            }
        }
        return null;
    }

    /** An application its applicant or its leader may see. */
    private JSONObject application(int id, int me) {
        JSONObject a = find(applications, "applicationId", id);
        if (a != null && (a.optInt("fromUserId") == me || a.optInt("toUserId") == me)) {
            return a;
        }
        return null;
    }

    private static JSONObject find(List<JSONObject> list, String key, int id) {
        for (JSONObject o : list) {
            if (o.optInt(key) == id) {
                return o;
            }
        }
        return null;
    }

    /** The task's response whose key (toUserId or asreid) has this value. */
    private static JSONObject response(JSONObject t, String key, int value) {
        JSONArray rs = t.optJSONArray("responses");
        for (int i = 0; rs != null && i < rs.length(); i++) {
            if (rs.optJSONObject(i).optInt(key) == value) {
                return rs.optJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject userByIdOrName(String s) throws JSONException {
        JSONObject u = server.user(intOf(s));
        if (u != null) {
            return u;
        }
        JSONArray users = server.users();
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).optString("username").equals(s)) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    private String username(int id) {
        JSONObject u = server.user(id);
        return u != null ? u.optString("username") : "";
    }

    private static boolean hasRole(JSONObject u, int role) {
        JSONArray roles = u.optJSONArray("roleIds");
        for (int i = 0; roles != null && i < roles.length(); i++) {
            if (roles.optInt(i) == role) {
                return true;
            }
        }
        return false;
    }

    // ---- helpers ----

    private static void copy(Map<String, String> form, JSONObject to, String[] keys) throws JSONException {
        for (String k : keys) {
            to.put(k, str(form, k));
        }
    }

    private static String str(Map<String, String> form, String key) {
        String v = form.get(key);
        return v != null ? v : "";
    }

    private static String[] split(String s) {
        return s == null || s.isEmpty() ? new String[0] : s.split(",");
    }

    private static int intOf(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private static JSONObject idBody(int id) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("id", String.valueOf(id));
        body.put("uploadPath", "");
        return body;
    }

    private static String ok(Object body) {
        try {
            JSONObject o = new JSONObject();
            o.put("status", "true");
            o.put("message", "success");
            o.put("body", body);
            return o.toString();
        } catch (JSONException e) {
            return fail("数据错误");
        }
    }

    /** status "false" and a message other than "success": every bean's not-success branch; not an array for ProjectList. */
    private static String fail(String message) {
        try {
            JSONObject o = new JSONObject();
            o.put("status", "false");
            o.put("message", message);
            o.put("body", "");
            return o.toString();
        } catch (JSONException e) {
            return "{\"status\":\"false\",\"message\":\"\",\"body\":\"\"}";
        }
    }
}
