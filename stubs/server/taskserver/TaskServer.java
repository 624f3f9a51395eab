// Stand-in for the app's task server, https://www.taskservice.example/taskweb: answers every path
// of TaskApi.paths the way the app's parsing code reads the replies, takes the raw-body uploads of
// FileUploader and serves the stored files back under /taskweb/files/. State is kept in memory.
// It cannot send SMS: captchas are written to System.out as "SMS to <mobile>: <code>".
// Start: TaskServer.start() (ServerListener, once per test JVM) or `java taskserver.TaskServer`.
// System properties: taskserver.bind (default 127.0.0.1), taskserver.port (default 443),
// taskserver.keystore and taskserver.storepass (the PKCS12 key store holding its TLS key; the build
// makes target/taskserver.p12 with keytool and the test JVM trusts it),
// taskserver.appVersion (no default; a client older than it gets an update block, advised) and
// taskserver.minVersion (no default; a client older than it is told to update, forced); both are
// read per request.
package taskserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class TaskServer {
    private static TaskServer running;

    /** Parameter names of the app's requests; a body is split only at "&" + one of these + "=". */
    private static final String[] KEYS = { "version", "ot", "language", "uid", "device_id",
            "account", "password", "offset", "length", "task_name", "expiry_time", "task_id",
            "note", "progress", "executor_id", "subtask_name", "time", "comment_note",
            "bd_user_id", "bd_channel_id", "task_state", "join_id", "old_password",
            "new_password", "user_id", "user_note", "mobile", "nickname", "captcha", "mobiles",
            "last_time", "user_ids", "phone_id", "image_name", "note_str", "feedback_type", "feedback_content" };
    private static final Pattern SPLIT = Pattern.compile("&(?=(?:" + String.join("|", KEYS) + ")=)");
    /** The values the app URL-encodes: names, notes, comments, passwords and other typed text. */
    private static final List<String> ENCODED = Arrays.asList("task_name", "subtask_name", "note_str", "note",
            "comment_note", "password", "old_password", "new_password", "nickname", "user_note", "feedback_content");
    /** Paths that are used while signed out, so no 309 for them. */
    private static final List<String> OPEN = Arrays.asList("/login", "/register", "/get_captcha",
            "/get_captcha_msg", "/user_forget_password", "/forget_get_password");

    static final class User {
        String id, account, password, mobile, nick, avatar = "", pushUser = "", pushChannel = "";
    }

    static final class Task {
        String id, parent, name, creator, executor, note = "", noteStr = "";
        int progress, state = 1;
        long expiry, created, edited;
        final List<String> images = new ArrayList<>();
        final Set<String> joiners = new LinkedHashSet<>();
        final Set<String> hiddenFor = new LinkedHashSet<>();
        final Map<String, Long> readTimes = new HashMap<>();
        final List<Map<String, Object>> records = new ArrayList<>();
    }

    static final class Comment {
        String id, task, user, note = "", image = "";
        long time;
    }

    /** A reply with a code other than 200. */
    static final class Fail extends RuntimeException {
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Task> tasks = new LinkedHashMap<>();
    private final List<Comment> comments = new ArrayList<>();
    /** owner uid -> friend uid -> deleted */
    private final Map<String, Map<String, Boolean>> friends = new HashMap<>();
    /** owner uid -> contact uid -> the owner's note for that contact */
    private final Map<String, Map<String, String>> notes = new HashMap<>();
    /** owner uid -> invited mobile -> note, for mobiles that have no account yet */
    private final Map<String, Map<String, String>> invites = new HashMap<>();
    /** mobile -> captcha last sent to it (register and password reset) */
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    /** uid + "/" + text of each feedback received; the same text twice is refused */
    private final Set<String> feedback = new LinkedHashSet<>();
    private final Random random = new Random();
    private final String fileBase;
    private int lastUser = 10000, lastTask, lastComment, lastFile;
    private long lastTime;

    private TaskServer(int port) {
        fileBase = "https://www.taskservice.example" + (port == 443 ? "" : ":" + port) + "/taskweb/files/";
    }

    /** Starts the server once per JVM; returns false when it could not listen. */
    public static synchronized boolean start() {
        if (running != null) {
            return true;
        }
        int port = Integer.getInteger("taskserver.port", 443);
        String bind = System.getProperty("taskserver.bind", "127.0.0.1");
        try (FileInputStream in = new FileInputStream(System.getProperty("taskserver.keystore", "taskserver.p12"))) {
            char[] pass = System.getProperty("taskserver.storepass", "taskserver").toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, pass);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, pass);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            HttpsServer http = HttpsServer.create(new InetSocketAddress(bind, port), 50);
            http.setHttpsConfigurator(new HttpsConfigurator(tls));
            TaskServer server = new TaskServer(port);
            http.createContext("/taskweb/", server::handle);
            http.start();
            running = server;
            System.out.println("TaskServer listening on https://" + bind + ":" + port + "/taskweb");
            return true;
        } catch (IOException | GeneralSecurityException e) {
            System.out.println("TaskServer not started on port " + port + ": " + e);
            return false;
        }
    }

    public static void main(String[] args) {
        if (!start()) {
            System.exit(1);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String path = ex.getRequestURI().getRawPath().substring("/taskweb".length());
        if (path.startsWith("/files/")) {
            byte[] data;
            synchronized (this) {
                data = files.get(path.substring("/files/".length()));
            }
            send(ex, data == null ? 404 : 200, "image/jpeg", data == null ? new byte[0] : data);
            return;
        }
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        boolean upload = query.containsKey("image_name");
        Map<String, String> p = new HashMap<>(query);
        if (!upload) {
            p.putAll(form(new String(body, StandardCharsets.UTF_8)));
        }
        String uid = query.getOrDefault("uid", "");
        Map<String, Object> reply;
        synchronized (this) {
            try {
                if (!uid.isEmpty() && !users.containsKey(uid) && !OPEN.contains(path)) {
                    throw new Fail("309", "This account is not known here any more. Please sign in again.");
                }
                Object data = answer(path, p, body, users.get(uid));
                if (data == null) {
                    send(ex, 404, "text/plain", new byte[0]);
                    return;
                }
                reply = map("code", "200", "msg", path.equals("/forget_get_password")
                        ? "Your password has been reset." : "ok", "data", data);
            } catch (Fail f) {
                reply = map("code", f.code, "msg", f.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = map("code", "500", "msg", "Server error: " + e);
            }
        }
        String version = query.getOrDefault("version", "");
        String appVersion = System.getProperty("taskserver.appVersion"); // read per request
        String minVersion = System.getProperty("taskserver.minVersion", "");
        if (appVersion != null && !version.isEmpty() && compareVersions(version, appVersion) < 0) {
            reply.put("update", map("needUpdate", compareVersions(version, minVersion) < 0 ? "1" : "2",
                    "version", appVersion,
                    "version_desc", "Version " + appVersion + " is available (you have " + version + ").",
                    "version_url", "https://www.taskservice.example/taskweb/download/mobile_download.htm"));
        }
        StringBuilder sb = new StringBuilder();
        json(sb, reply);
        send(ex, 200, "application/json; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The data of a 200 reply, or null for an unknown path. Throws Fail for other codes. */
    private Object answer(String path, Map<String, String> p, byte[] body, User me) {
        switch (path) {
        case "/login": {
            User u = byAccount(p.get("account"));
            if (u == null || !u.password.equals(p.get("password"))) {
                throw new Fail("401", "Wrong account or password.");
            }
            return map("user_id", u.id, "user_name", u.nick, "user_avatar", u.avatar, "user_mobile", u.mobile);
        }
        case "/get_captcha": {
            String mobile = digits(p.get("mobile"), "mobile");
            if (byAccount(mobile) != null || byMobile(mobile) != null) {
                throw new Fail("402", "This mobile number is already registered.");
            }
            return map("mobile", sendCaptcha(mobile));
        }
        case "/get_captcha_msg": {
            String code = captchas.get(p.getOrDefault("mobile", ""));
            if (code == null) {
                throw new Fail("404", "No captcha has been sent to this mobile number.");
            }
            return map("captcha", code);
        }
        case "/register": {
            String mobile = digits(p.get("mobile"), "mobile");
            String account = digits(p.get("account"), "account");
            checkCaptcha(mobile, p.get("captcha"));
            if (byAccount(account) != null || byMobile(mobile) != null) {
                throw new Fail("402", "This account is already registered.");
            }
            User u = new User();
            u.id = String.valueOf(++lastUser);
            u.account = account;
            u.mobile = mobile;
            u.password = required(p, "password");
            u.nick = required(p, "nickname");
            users.put(u.id, u);
            captchas.remove(mobile);
            for (Map.Entry<String, Map<String, String>> e : invites.entrySet()) {
                String note = e.getValue().remove(mobile);
                if (note != null) {
                    befriend(e.getKey(), u.id, note);
                    befriend(u.id, e.getKey(), "");
                }
            }
            return map("user_id", u.id);
        }
        case "/user_forget_password": {
            User u = byAccount(p.get("account"));
            if (u == null) {
                throw new Fail("404", "No such account.");
            }
            return map("mobile", sendCaptcha(u.mobile));
        }
        case "/forget_get_password": {
            User u = byAccount(p.get("account"));
            if (u == null) {
                throw new Fail("404", "No such account.");
            }
            checkCaptcha(u.mobile, p.get("captcha"));
            u.password = required(p, "new_password");
            captchas.remove(u.mobile);
            return map("user_id", u.id);
        }
        case "/feedback": { // signed out too: the menu opens it without asking to sign in
            String type = digits(p.get("feedback_type"), "feedback_type");
            if (!feedback.add(p.getOrDefault("uid", "") + "/" + required(p, "feedback_content"))) {
                throw new Fail("409", "You have sent this feedback already.");
            }
            return map("feedback_type", type);
        }
        default:
        }
        if (me == null) {
            throw new Fail("401", "Please sign in first.");
        }
        long now = now();
        switch (path) {
        case "/task_list": {
            List<Object> list = new ArrayList<>();
            for (Task t : tasks.values()) {
                if (t.parent == null && visible(t, me.id)) {
                    list.add(listItem(t, me.id));
                }
            }
            int offset = (int) num(p.get("offset"), 0), length = (int) num(p.get("length"), 0);
            list = list.subList(Math.min(offset, list.size()), length <= 0 ? list.size()
                    : Math.min(list.size(), offset + length));
            return list;
        }
        case "/add_task": {
            Task t = newTask(null, required(p, "task_name"), me.id, me.id, num(p.get("expiry_time"), 0), now);
            t.joiners.add(me.id);
            record(t, me, 1, me.nick + " created the task \"" + t.name + "\"", null);
            return map("task_id", t.id, "task_time", String.valueOf(t.created));
        }
        case "/task_detail": {
            Task t = task(p, me);
            if (t.parent != null) {
                throw new Fail("404", "No such task.");
            }
            Map<String, Object> d = map("task_id", t.id, "task_name", t.name,
                    "task_progress", String.valueOf(t.progress), "create_id", t.creator,
                    "executor_id", t.executor, "task_note", t.note, "task_state", String.valueOf(t.state),
                    "task_edit_time", String.valueOf(t.edited), "task_create_time", String.valueOf(t.created),
                    "user_task_state", "2", "expiry_time", String.valueOf(t.expiry), "note_str", t.noteStr,
                    "note_image", t.images, "note_image_thumbnail", t.images);
            List<Object> subs = new ArrayList<>();
            for (Task s : subtasks(t)) {
                subs.add(map("task_id", s.id, "task_name", s.name, "task_progress", String.valueOf(s.progress),
                        "create_id", s.creator, "executor_id", s.executor,
                        "task_create_time", String.valueOf(s.created),
                        "has_note", s.noteStr.isEmpty() && s.images.isEmpty() ? "0" : "1",
                        "note_str", s.noteStr, "note_image", s.images, "note_image_thumbnail", s.images,
                        "expiry_time", String.valueOf(s.expiry)));
            }
            List<Object> members = new ArrayList<>();
            for (String id : members(t)) {
                members.add(map("user_id", id));
            }
            d.put("subtasks", subs);
            d.put("users", members);
            return d;
        }
        case "/edit_task_note": {
            Task t = task(p, me);
            t.note = t.noteStr = p.getOrDefault("note", ""); // the app keeps one note per task (task_note, note_str)
            touch(t, now);
            return map("task_id", t.id);
        }
        case "/edit_task_progress": {
            Task t = task(p, me);
            long progress = num(p.get("progress"), -1);
            if (progress < 0 || progress > 100) {
                throw new Fail("400", "The progress must be a number from 0 to 100.");
            }
            t.progress = (int) progress;
            if (t.parent != null) {
                averageProgress(tasks.get(t.parent));
            }
            touch(t, now);
            record(t, me, 3, me.nick + " set the progress to " + progress + "%", null);
            return map("task_id", t.id, "task_progress", String.valueOf(t.progress));
        }
        case "/add_subtask": {
            Task main = task(p, me);
            if (main.parent != null) {
                throw new Fail("400", "A subtask can only be added to a main task.");
            }
            String exe = p.getOrDefault("executor_id", "").isEmpty() ? me.id : p.get("executor_id");
            User executor = user(exe);
            Task s = newTask(main.id, required(p, "subtask_name"), me.id, executor.id,
                    num(p.get("expiry_time"), 0), now);
            main.joiners.add(executor.id);
            averageProgress(main);
            touch(s, now);
            record(s, me, 1, me.nick + " created the subtask \"" + s.name + "\" for " + executor.nick, null);
            record(main, me, 1, me.nick + " added the subtask \"" + s.name + "\"", null);
            return map("task_id", s.id, "task_time", String.valueOf(s.created));
        }
        case "/contact_list":
            return map("contact_list", contacts(me));
        case "/edit_task_executor": {
            Task t = task(p, me);
            User executor = user(p.get("executor_id"));
            String old = t.executor;
            t.executor = executor.id;
            main(t).joiners.add(executor.id);
            touch(t, now);
            Map<String, Object> r = record(t, me, 2, me.nick + " handed the task over to " + executor.nick, null);
            r.put("excutor_old", old);
            r.put("excutor_new", executor.id);
            return map("task_id", t.id, "executor_id", executor.id);
        }
        case "/task_comment_list": {
            Task t = task(p, me);
            long before = num(p.get("time"), Long.MAX_VALUE);
            List<Comment> found = new ArrayList<>();
            for (Comment c : comments) {
                if (c.task.equals(t.id) && c.time < before) {
                    found.add(0, c);
                }
            }
            int offset = (int) num(p.get("offset"), 0), length = (int) num(p.get("length"), 0);
            List<Object> list = new ArrayList<>();
            for (int i = Math.min(offset, found.size()); i < found.size() && (length <= 0 || list.size() < length); i++) {
                Comment c = found.get(i);
                User u = users.get(c.user);
                list.add(map("comment_id", c.id, "comment_note", c.note, "comment_time", String.valueOf(c.time),
                        "user_id", c.user, "user_name", u == null ? "" : u.nick, "comment_image", c.image,
                        "comment_image_thumbnail", c.image, "user_avatar", u == null ? "" : u.avatar));
            }
            return map("comments", list);
        }
        case "/add_comment": {
            Task t = task(p, me);
            Comment c = new Comment();
            if (p.containsKey("image_name")) {
                c.image = store(body);
            } else {
                c.note = required(p, "comment_note");
            }
            c.id = String.valueOf(++lastComment);
            c.task = t.id;
            c.user = me.id;
            c.time = now;
            comments.add(c);
            t.readTimes.put(me.id, now);
            touch(t, now);
            return map("comment_id", c.id, "comment_time", String.valueOf(c.time),
                    "comment_image", c.image, "comment_image_thumbnail", c.image);
        }
        case "/edit_push_ids":
            me.pushUser = p.getOrDefault("bd_user_id", "");
            me.pushChannel = p.getOrDefault("bd_channel_id", "");
            return map("bd_user_id", me.pushUser, "bd_channel_id", me.pushChannel);
        case "/edit_task_state": {
            Task t = task(p, me);
            long state = num(p.get("task_state"), 0);
            if (state < 1 || state > 3) {
                throw new Fail("400", "The task state must be 1, 2 or 3.");
            }
            t.state = (int) state;
            touch(t, now);
            record(t, me, 6, me.nick + (state == 1 ? " reopened the task" : state == 2
                    ? " finished the task" : " moved the task to the bin"), null);
            return map("task_id", t.id, "task_state", String.valueOf(t.state));
        }
        case "/add_task_joiner": {
            Task t = main(task(p, me));
            for (String id : p.getOrDefault("join_id", "").split(",")) {
                if (users.containsKey(id.trim())) {
                    t.joiners.add(id.trim());
                }
            }
            touch(t, now);
            return map("task_id", t.id);
        }
        case "/change_password":
            if (!me.password.equals(p.get("old_password"))) {
                throw new Fail("403", "The old password is wrong.");
            }
            me.password = required(p, "new_password");
            return map("user_id", me.id);
        case "/edit_user_note": {
            User u = user(p.get("user_id"));
            notes.computeIfAbsent(me.id, k -> new HashMap<>()).put(u.id, p.getOrDefault("user_note", ""));
            return map("user_id", u.id, "user_note", notes.get(me.id).get(u.id));
        }
        case "/delete_task": {
            Task t = task(p, me);
            Task main = main(t);
            if (t == main ? !t.creator.equals(me.id)
                    : !me.id.equals(t.creator) && !me.id.equals(main.creator) && !me.id.equals(main.executor)) {
                throw new Fail("403", "You may not delete this task.");
            }
            if (t == main) {
                tasks.values().removeIf(x -> x == main || main.id.equals(x.parent));
                comments.removeIf(c -> c.task.equals(main.id));
            } else {
                tasks.remove(t.id);
                averageProgress(main);
                touch(main, now);
                record(main, me, 6, me.nick + " deleted the subtask \"" + t.name + "\"", null);
            }
            return map("task_id", t.id);
        }
        case "/edit_avatar":
            me.avatar = store(body);
            return map("image", me.avatar);
        case "/delete_participants": {
            Task t = main(task(p, me));
            t.joiners.remove(p.getOrDefault("join_id", ""));
            touch(t, now);
            return map("task_id", t.id);
        }
        case "/invite_mobile":
            return invite(me, p.getOrDefault("mobiles", ""));
        case "/edit_nickname":
            me.nick = required(p, "nickname");
            return map("nickname", me.nick);
        case "/last_read_time": {
            Task t = task(p, me);
            t.readTimes.put(me.id, num(p.get("last_time"), now));
            return map("task_id", t.id);
        }
        case "/get_subtask_record":
            return map("sub_list", task(p, me).records);
        case "/del_relationship": {
            Map<String, Boolean> mine = friends.getOrDefault(me.id, new HashMap<>());
            for (String id : p.getOrDefault("user_ids", "").split(",")) {
                if (mine.containsKey(id.trim())) {
                    mine.put(id.trim(), true);
                }
            }
            return map("user_ids", p.getOrDefault("user_ids", ""));
        }
        case "/add_subtask_note": {
            Task t = task(p, me);
            String note = p.getOrDefault("note_str", "");
            String image = body.length == 0 ? "" : store(body);
            if (note.isEmpty() && image.isEmpty()) {
                throw new Fail("400", "The note is empty.");
            }
            if (!note.isEmpty()) {
                t.noteStr = t.note = note;
            }
            if (!image.isEmpty()) {
                t.images.add(image);
            }
            touch(t, now);
            Map<String, Object> r = record(t, me, 5, me.nick + " added a note", note);
            r.put("note_image", image);
            r.put("note_image_thumbnail", image);
            return map("task_id", t.id, "note_image", image);
        }
        case "/delete_inviter": {
            String mobile = p.getOrDefault("mobile", "");
            if (invites.getOrDefault(me.id, new HashMap<>()).remove(mobile) == null) {
                throw new Fail("404", "No invitation to this mobile number.");
            }
            return map("mobile", mobile);
        }
        case "/hide_task_byid": {
            Task t = main(task(p, me));
            t.hiddenFor.add(me.id);
            return map("task_id", t.id);
        }
        case "/set_task_expirytime": {
            Task t = task(p, me);
            t.expiry = num(p.get("expiry_time"), 0);
            touch(t, now);
            record(t, me, 4, t.expiry == 0 ? me.nick + " removed the deadline" : me.nick
                    + " set the deadline to " + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(t.expiry)), null);
            return map("task_id", t.id, "expiry_time", String.valueOf(t.expiry));
        }
        default:
            return null;
        }
    }

    private Map<String, Object> listItem(Task t, String uid) {
        long mine = t.expiry;
        for (Task s : subtasks(t)) {
            if (s.executor.equals(uid) && s.expiry > 0 && (mine == 0 || s.expiry < mine)) {
                mine = s.expiry;
            }
        }
        long read = t.readTimes.getOrDefault(uid, 0L);
        int unread = 0;
        for (Comment c : comments) {
            if (c.task.equals(t.id) && !c.user.equals(uid) && c.time > read) {
                unread++;
            }
        }
        return map("task_id", t.id, "task_name", t.name, "task_progress", String.valueOf(t.progress),
                "task_create_id", t.creator, "task_executor_id", t.executor, "task_remark", t.note,
                "task_state", String.valueOf(t.state), "task_edit_time", String.valueOf(t.edited),
                "task_create_time", String.valueOf(t.created), "user_task_state", "2",
                "unread_num", String.valueOf(unread), "is_hidden", t.hiddenFor.contains(uid) ? "1" : "0",
                "main_expiry_time", String.valueOf(mine), "expiry_time", String.valueOf(t.expiry));
    }

    /** Own record, friends (deleted ones flagged), co-members of visible tasks, pending invitations. */
    private List<Object> contacts(User me) {
        Map<String, String> flags = new LinkedHashMap<>();
        flags.put(me.id, "0");
        for (Map.Entry<String, Boolean> e : friends.getOrDefault(me.id, new HashMap<>()).entrySet()) {
            flags.put(e.getKey(), e.getValue() ? "1" : "0");
        }
        for (Task t : tasks.values()) {
            if (t.parent == null && visible(t, me.id)) {
                for (String id : members(t)) {
                    flags.putIfAbsent(id, "1");
                }
                for (Comment c : comments) {
                    if (c.task.equals(t.id)) {
                        flags.putIfAbsent(c.user, "1");
                    }
                }
            }
        }
        Map<String, String> myNotes = notes.getOrDefault(me.id, new HashMap<>());
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, String> e : flags.entrySet()) {
            User u = users.get(e.getKey());
            if (u != null) {
                list.add(map("uid", u.id, "account", u.account, "name", u.nick, "mobile", u.mobile,
                        "avatar", u.avatar, "person_note", myNotes.getOrDefault(u.id, ""), "available", "1",
                        "isDel", e.getValue()));
            }
        }
        for (Map.Entry<String, String> e : invites.getOrDefault(me.id, new HashMap<>()).entrySet()) {
            list.add(map("uid", "", "account", "", "name", "", "mobile", e.getKey(), "avatar", "",
                    "person_note", e.getValue(), "available", "0", "isDel", "0"));
        }
        return list;
    }

    private Map<String, Object> invite(User me, String mobiles) {
        List<Object> found = new ArrayList<>();
        List<Object> unknown = new ArrayList<>();
        Matcher m = Pattern.compile("\\{[^{}]*\\}").matcher(mobiles);
        while (m.find()) {
            String mobile = jsonField(m.group(), "mobile").replaceAll("[^0-9]", "");
            String note = jsonField(m.group(), "note");
            User u = byMobile(mobile);
            if (mobile.isEmpty() || u == me) {
                continue;
            }
            if (u == null) {
                invites.computeIfAbsent(me.id, k -> new LinkedHashMap<>()).put(mobile, note);
                unknown.add(mobile);
                continue;
            }
            befriend(me.id, u.id, note);
            befriend(u.id, me.id, "");
            found.add(map("uid", u.id, "account", u.account, "nick_name", u.nick, "user_avatar", u.avatar,
                    "mobile", u.mobile, "note", notes.get(me.id).getOrDefault(u.id, ""), "available", "1",
                    "isDel", "0"));
        }
        return map("friend_list", found, "no_friend", unknown, "msg_content", me.nick
                + " invites you to share tasks on MobTask. Sign up with your mobile number.");
    }

    private void befriend(String owner, String friend, String note) {
        friends.computeIfAbsent(owner, k -> new LinkedHashMap<>()).put(friend, false);
        Map<String, String> mine = notes.computeIfAbsent(owner, k -> new HashMap<>());
        if (!note.isEmpty() || !mine.containsKey(friend)) {
            mine.put(friend, note);
        }
    }

    private Task newTask(String parent, String name, String creator, String executor, long expiry, long now) {
        Task t = new Task();
        t.id = String.valueOf(++lastTask);
        t.parent = parent;
        t.name = name;
        t.creator = creator;
        t.executor = executor;
        t.expiry = expiry;
        t.created = now;
        t.edited = now;
        tasks.put(t.id, t);
        return t;
    }

    /** The task named by task_id, if the user may see it. */
    private Task task(Map<String, String> p, User me) {
        Task t = tasks.get(p.getOrDefault("task_id", ""));
        if (t == null || !visible(main(t), me.id)) {
            throw new Fail("404", "No such task.");
        }
        return t;
    }

    private Task main(Task t) {
        return t.parent == null ? t : tasks.get(t.parent);
    }

    private List<Task> subtasks(Task main) {
        List<Task> list = new ArrayList<>();
        for (Task t : tasks.values()) {
            if (main.id.equals(t.parent)) {
                list.add(t);
            }
        }
        return list;
    }

    /** Creator, executor, joined participants and subtask executors. */
    private Set<String> members(Task main) {
        Set<String> set = new LinkedHashSet<>();
        set.add(main.creator);
        set.add(main.executor);
        set.addAll(main.joiners);
        for (Task s : subtasks(main)) {
            set.add(s.executor);
        }
        return set;
    }

    private boolean visible(Task main, String uid) {
        return members(main).contains(uid);
    }

    private void averageProgress(Task main) {
        List<Task> subs = subtasks(main);
        if (!subs.isEmpty()) {
            int sum = 0;
            for (Task s : subs) {
                sum += s.progress;
            }
            main.progress = sum / subs.size();
        }
    }

    private void touch(Task t, long now) {
        t.edited = now;
        main(t).edited = now;
    }

    private Map<String, Object> record(Task t, User me, int type, String content, String note) {
        Map<String, Object> r = map("edit_time", String.valueOf(lastTime), "edit_type", String.valueOf(type),
                "excutor_old", me.id, "excutor_new", t.executor, "content", content);
        if (note != null) {
            r.put("note_str", note);
        }
        t.records.add(r);
        return r;
    }

    private String store(byte[] body) {
        if (body.length == 0) {
            throw new Fail("400", "The upload is empty.");
        }
        String name = System.currentTimeMillis() + "_" + (++lastFile) + ".jpg";
        files.put(name, body);
        return fileBase + name;
    }

    private String sendCaptcha(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        captchas.put(mobile, code);
        System.out.println("SMS to " + mobile + ": " + code);
        return mobile;
    }

    private void checkCaptcha(String mobile, String code) {
        if (code == null || !code.trim().equals(captchas.get(mobile))) {
            throw new Fail("403", "The captcha is wrong.");
        }
    }

    private User byAccount(String account) {
        for (User u : users.values()) {
            if (u.account.equals(account)) {
                return u;
            }
        }
        return null;
    }

    private User byMobile(String mobile) {
        for (User u : users.values()) {
            if (u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    private User user(String id) {
        User u = users.get(id == null ? "" : id);
        if (u == null) {
            throw new Fail("404", "No such user.");
        }
        return u;
    }

    /** A time in ms, strictly increasing, so that comment paging by time never skips one. */
    private long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    private static String required(Map<String, String> p, String key) {
        String v = p.getOrDefault(key, "");
        if (v.trim().isEmpty()) {
            throw new Fail("400", "Missing " + key + ".");
        }
        return v;
    }

    private static String digits(String v, String key) {
        if (v == null || !v.trim().matches("[0-9]{1,18}")) {
            throw new Fail("400", "The " + key + " must be a number.");
        }
        return v.trim();
    }

    private static long num(String s, long fallback) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** Lenient k=v&k=v parsing: values are raw, except the few the app URL-encodes. */
    static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) {
            return m;
        }
        for (String part : SPLIT.split(s)) {
            int i = part.indexOf('=');
            if (i > 0) {
                m.put(part.substring(part.startsWith("&") ? 1 : 0, i), part.substring(i + 1));
            }
        }
        for (String k : ENCODED) {
            if (m.containsKey(k)) {
                try {
                    m.put(k, URLDecoder.decode(m.get(k), "UTF-8"));
                } catch (IllegalArgumentException | IOException e) {
                    // kept raw
                }
            }
        }
        return m;
    }

    /** The value of a string field in a flat JSON object, or "". */
    private static String jsonField(String object, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(object);
        if (!m.find()) {
            return "";
        }
        String raw = m.group(1);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            if (c == '\\' && i + 1 < raw.length()) {
                c = raw.charAt(++i);
                if (c == 'u' && i + 4 < raw.length()) {
                    c = (char) Integer.parseInt(raw.substring(i + 1, i + 5), 16);
                    i += 4;
                } else if (c == 'n') {
                    c = '\n';
                } else if (c == 't') {
                    c = '\t';
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? num(x[i].replaceAll("[^0-9]", ""), 0) : 0;
            long q = i < y.length ? num(y[i].replaceAll("[^0-9]", ""), 0) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** Writes maps, collections and strings (numbers are sent as strings, null as ""). */
    static void json(StringBuilder sb, Object o) {
        if (o instanceof Map) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                sb.append(sep);
                json(sb, e.getKey());
                sb.append(':');
                json(sb, e.getValue());
                sep = ",";
            }
            sb.append('}');
        } else if (o instanceof Collection) {
            sb.append('[');
            String sep = "";
            for (Object e : (Collection<?>) o) {
                sb.append(sep);
                json(sb, e);
                sep = ",";
            }
            sb.append(']');
        } else {
            String s = o == null ? "" : o.toString();
            sb.append('"');
            for (char c : s.toCharArray()) {
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }
}
