package com.alvivel.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * STAND-IN FORUM (not the real one): a small HTTPS server on 127.0.0.1:443 that plays the forum the app
 * talks to (stage1st.com/2b and app.stage1st.com/2b). It keeps accounts, sessions, boards, threads, posts,
 * favourites, ratings and polls in memory, seeded from stubs/forum-seed.json, and computes every answer from
 * that state; what the app sends changes it. The answers follow ../shared/FORUM.md: each is the shape that
 * the app's own parsing code reads. Its sign-in (login form, app login) is a plain stand-in.
 */
public class ForumServer {
    static final String HOST = "https://stage1st.com/2b";
    static final String FORM_PATH = "/member.php?mod=logging&action=login&infloat=yes&handlekey=login&inajax=0&ajaxtarget=fwin_content_login&mobile=no";
    static final String LOGIN_PATH = "/member.php?mod=logging&action=login&loginsubmit=yes&infloat=yes&lssubmit=yes&inajax=1";
    private static ForumServer running;

    static class User { int uid, rateLeft; String name, password, group; boolean banned; }
    static class Attach { int aid; String attachment; }
    static class Rating { int uid, score; String reason; long time; }
    static class Post { int pid, tid, uid; long dateline; String message; List<Attach> attachments = new ArrayList<>(); List<Rating> ratings = new ArrayList<>(); }
    static class Poll { List<String> options = new ArrayList<>(); int[] votes; int maxchoices; Set<Integer> voters = new LinkedHashSet<>(); }
    static class Topic { int tid, fid, typeid; String subject; boolean reward; long activity; List<Post> posts = new ArrayList<>(); Poll poll; }

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<String, Integer> appSids = new HashMap<>();
    private final Map<Integer, Topic> topics = new LinkedHashMap<>();
    private final Map<Integer, Set<Integer>> favourites = new HashMap<>();
    private final Set<Integer> boards = new LinkedHashSet<>();
    private final List<String> smileyKeys = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int rateMin, rateMax, nextTid = 1000, nextPid = 5000;
    /**
     * The clock starts at a fixed second count and moves forward by one for each seeded or new
     * post and each rating. Every dateline and rating time is therefore a small step from that
     * start, not the moment the request arrived, as it would be on the live forum.
     */
    private long clock = 1765000000L;

    /** Starts the stand-in once per JVM; stubs/ (or -Dforum.stub.dir) holds its key store and seed. */
    public static synchronized ForumServer start() throws Exception {
        if (running != null) return running;
        String dir = System.getProperty("forum.stub.dir", "stubs");
        char[] pass = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(dir + "/server.p12")) {
            keyStore.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keyStore, pass);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        ssl.createSSLEngine();
        ForumServer forum = new ForumServer();
        try (FileReader seed = new FileReader(dir + "/forum-seed.json", StandardCharsets.UTF_8)) {
            forum.seed(JsonParser.parseReader(seed).getAsJsonObject());
        }
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "forum-stub");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", forum::handle);
        server.start();
        running = forum;
        return forum;
    }

    // ---- seed ----

    private void seed(JsonObject s) {
        JsonObject rate = s.getAsJsonObject("rate");
        rateMin = rate.get("min").getAsInt();
        rateMax = rate.get("max").getAsInt();
        for (JsonElement e : s.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.uid = o.get("uid").getAsInt();
            u.name = o.get("name").getAsString();
            u.password = o.get("password").getAsString();
            u.group = o.get("group").getAsString();
            u.banned = o.has("banned") && o.get("banned").getAsBoolean();
            u.rateLeft = rate.get("left").getAsInt();
            users.put(u.uid, u);
        }
        for (JsonElement e : s.getAsJsonArray("boards")) boards.add(e.getAsInt());
        for (JsonElement e : s.getAsJsonArray("smileys")) smileyKeys.add(e.getAsString());
        for (JsonElement e : s.getAsJsonArray("threads")) {
            JsonObject o = e.getAsJsonObject();
            Topic t = newTopic(o.get("fid").getAsInt(), o.get("subject").getAsString(),
                    o.has("typeid") ? o.get("typeid").getAsInt() : 0, o.get("tid").getAsInt());
            t.reward = o.has("reward") && o.get("reward").getAsBoolean();
            for (JsonElement pe : o.getAsJsonArray("posts")) {
                JsonObject po = pe.getAsJsonObject();
                Post p = addPost(t, po.get("uid").getAsInt(), po.get("message").getAsString());
                if (po.has("attachments")) for (JsonElement ae : po.getAsJsonArray("attachments")) {
                    Attach a = new Attach();
                    a.aid = ae.getAsJsonObject().get("aid").getAsInt();
                    a.attachment = ae.getAsJsonObject().get("attachment").getAsString();
                    p.attachments.add(a);
                }
            }
            for (int i = 0; o.has("fillerReplies") && i < o.get("fillerReplies").getAsInt(); i++) {
                addPost(t, 1 + i % 2, "第" + (i + 2) + "楼的回复");
            }
            if (o.has("ratings")) for (JsonElement re : o.getAsJsonArray("ratings")) {
                JsonObject ro = re.getAsJsonObject();
                Rating r = new Rating();
                r.uid = ro.get("uid").getAsInt();
                r.score = ro.get("score").getAsInt();
                r.reason = ro.get("reason").getAsString();
                r.time = ++clock;
                t.posts.get(ro.get("post").getAsInt()).ratings.add(r);
            }
            if (o.has("poll")) {
                JsonObject pl = o.getAsJsonObject("poll");
                t.poll = new Poll();
                for (JsonElement oe : pl.getAsJsonArray("options")) t.poll.options.add(oe.getAsString());
                t.poll.votes = new int[t.poll.options.size()];
                t.poll.maxchoices = pl.get("maxchoices").getAsInt();
            }
        }
        JsonObject filler = s.getAsJsonObject("fillerThreads");
        for (int i = 1; i <= filler.get("count").getAsInt(); i++) {
            Topic t = newTopic(filler.get("fid").getAsInt(), filler.get("subject").getAsString() + " " + i, 0, 0);
            addPost(t, filler.get("uid").getAsInt(), "内容 " + i);
        }
    }

    private Topic newTopic(int fid, String subject, int typeid, int tid) {
        Topic t = new Topic();
        t.tid = tid > 0 ? tid : ++nextTid;
        t.fid = fid;
        t.subject = subject;
        t.typeid = typeid;
        topics.put(t.tid, t);
        return t;
    }

    private Post addPost(Topic t, int uid, String message) {
        Post p = new Post();
        p.pid = ++nextPid;
        p.tid = t.tid;
        p.uid = uid;
        p.dateline = ++clock;
        p.message = message;
        t.posts.add(p);
        t.activity = p.dateline;
        return p;
    }

    // ---- requests ----

    private static class Req {
        String path;
        Map<String, List<String>> query, form;
        User user;
        String q(String k) { List<String> v = query.get(k); return v == null ? "" : v.get(v.size() - 1); }
        String f(String k) { List<String> v = form.get(k); return v == null ? "" : v.get(v.size() - 1); }
        int qi(String k, int def) { try { return Integer.parseInt(q(k)); } catch (NumberFormatException e) { return def; } }
        int fi(String k, int def) { try { return Integer.parseInt(f(k)); } catch (NumberFormatException e) { return def; } }
    }

    private static class Answer {
        int code = 200;
        String type = "text/html; charset=utf-8", body = "";
        Map<String, String> headers = new LinkedHashMap<>();
        Answer(String body) { this.body = body; }
        static Answer json(Object o) { Answer a = new Answer(new Gson().toJson(o)); a.type = "application/json; charset=utf-8"; return a; }
    }

    private void handle(HttpExchange ex) {
        try {
            Req r = new Req();
            r.path = ex.getRequestURI().getRawPath();
            r.query = parse(ex.getRequestURI().getRawQuery());
            r.form = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            Answer a;
            synchronized (this) {
                r.user = users.get(sessions.get(cookie(ex.getRequestHeaders().getFirst("Cookie"))));
                a = route(r, ex.getRequestMethod().equals("POST"));
            }
            byte[] body = a.body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", a.type);
            for (Map.Entry<String, String> h : a.headers.entrySet()) ex.getResponseHeaders().add(h.getKey(), h.getValue());
            ex.sendResponseHeaders(a.code, body.length == 0 ? -1 : body.length);
            if (body.length > 0) ex.getResponseBody().write(body);
        } catch (Exception e) {
            e.printStackTrace();
            try { ex.sendResponseHeaders(500, -1); } catch (Exception ignored) { }
        } finally {
            ex.close();
        }
    }

    private Answer route(Req r, boolean post) {
        switch (r.path) {
            case "/2b/api/mobile/index.php":
                switch (r.q("module")) {
                    case "forumdisplay": return forumDisplay(r);
                    case "myfavthread": return myFavThreads(r);
                    case "mythread": return myThreads(r);
                    case "viewthread": return viewThread(r);
                    case "toplist": return Answer.json(Map.of("Variables", variables(r)));
                    case "sendreply": return sendReply(r);
                    case "newthread": return newThread(r);
                    default: break;
                }
                break;
            case "/2b/searcher.php": return rewardList(r);
            case "/2b/search.php": return search(r);
            case "/2b/home.php": return addFavourite(r);
            case "/2b/forum.php":
                if (r.q("mod").equals("misc") && r.q("action").equals("rate"))
                    return r.q("ratesubmit").equals("yes") ? rate(r) : rateForm(r);
                if (r.q("mod").equals("misc") && r.q("action").equals("viewratings")) return viewRatings(r);
                if (r.q("mod").equals("misc") && r.q("action").equals("votepoll")) return vote(r);
                if (r.q("mod").equals("post") && r.q("action").equals("edit"))
                    return r.q("editsubmit").equals("yes") ? edit(r) : editForm(r);
                if (r.q("mod").equals("redirect")) return findPost(r);
                break;
            case "/2b/member.php":
                return post && r.q("loginsubmit").equals("yes") ? login(r) : loginForm(r);
            case "/2b/api/app/user/login": return appLogin(r);
            case "/2b/api/app/thread/page": return appThreadPage(r);
            default: break;
        }
        Answer a = new Answer("not found");
        a.code = 404;
        return a;
    }

    // ---- api/mobile ----

    private Map<String, Object> variables(Req r) {
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("member_uid", String.valueOf(uid(r)));
        v.put("formhash", formhash(uid(r)));
        v.put("allowperm", Map.of("uploadhash", formhash(uid(r) + 7)));
        return v;
    }

    private Map<String, String> topicRow(Topic t) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("tid", String.valueOf(t.tid));
        m.put("subject", t.subject);
        m.put("lastposter", users.get(t.posts.get(t.posts.size() - 1).uid).name);
        m.put("replies", String.valueOf(t.posts.size() - 1));
        return m;
    }

    private List<Topic> newestFirst(java.util.function.Predicate<Topic> filter) {
        List<Topic> list = new ArrayList<>();
        for (Topic t : topics.values()) if (filter.test(t)) list.add(t);
        list.sort((a, b) -> Long.compare(b.activity, a.activity));
        return list;
    }

    private static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + size));
    }

    private Answer forumDisplay(Req r) {
        int fid = r.qi("fid", 0);
        List<Map<String, String>> rows = new ArrayList<>();
        for (Topic t : page(newestFirst(t -> t.fid == fid), r.qi("page", 1), r.qi("tpp", 100))) rows.add(topicRow(t));
        Map<String, Object> v = variables(r);
        v.put("forum_threadlist", rows);
        return Answer.json(Map.of("Variables", v));
    }

    private Answer myFavThreads(Req r) {
        List<Map<String, String>> rows = new ArrayList<>();
        List<Integer> fav = new ArrayList<>(favourites.getOrDefault(uid(r), Set.of()));
        java.util.Collections.reverse(fav);
        for (int tid : page(fav, r.qi("page", 1), 20)) {
            rows.add(Map.of("id", String.valueOf(tid), "title", topics.get(tid).subject));
        }
        Map<String, Object> v = variables(r);
        v.put("list", rows);
        return Answer.json(Map.of("Variables", v));
    }

    private Answer myThreads(Req r) {
        int uid = uid(r);
        List<Map<String, String>> rows = new ArrayList<>();
        List<Topic> mine = newestFirst(t -> uid > 0 && t.posts.stream().anyMatch(p -> p.uid == uid));
        for (Topic t : page(mine, r.qi("page", 1), 20)) rows.add(topicRow(t));
        Map<String, Object> v = variables(r);
        v.put("data", rows);
        return Answer.json(Map.of("Variables", v));
    }

    private Answer viewThread(Req r) {
        Topic t = topics.get(r.qi("tid", 0));
        if (t == null) return Answer.json(Map.of("Message", message("thread_nonexistence", "抱歉，指定的主题不存在或已被删除或正在被审核")));
        int ppp = r.qi("ppp", 40);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Post p : page(t.posts, r.qi("page", 1), ppp)) {
            Map<String, Object> m = new LinkedHashMap<>();
            User author = users.get(p.uid);
            m.put("pid", String.valueOf(p.pid));
            m.put("tid", String.valueOf(p.tid));
            m.put("author", author.name);
            m.put("authorid", String.valueOf(author.uid));
            m.put("dbdateline", String.valueOf(p.dateline));
            m.put("message", author.banned ? "提示: <em>作者被禁止或删除 内容自动屏蔽</em>" : render(p.message));
            if (!p.attachments.isEmpty() && !author.banned) {
                Map<String, Object> atts = new LinkedHashMap<>();
                List<String> images = new ArrayList<>();
                for (Attach a : p.attachments) {
                    Map<String, String> am = new LinkedHashMap<>();
                    am.put("aid", String.valueOf(a.aid));
                    am.put("pid", String.valueOf(p.pid));
                    am.put("tid", String.valueOf(p.tid));
                    am.put("uid", String.valueOf(p.uid));
                    am.put("attachment", a.attachment);
                    am.put("url", HOST + "/data/attachment/forum/");
                    atts.put(String.valueOf(a.aid), am);
                    images.add(String.valueOf(a.aid));
                }
                m.put("attachments", atts);
                m.put("imagelist", images);
            }
            list.add(m);
        }
        Map<String, Object> v = variables(r);
        v.put("thread", Map.of("fid", String.valueOf(t.fid), "subject", t.subject, "replies", String.valueOf(t.posts.size() - 1)));
        v.put("postlist", list);
        if (t.poll != null) v.put("special_poll", poll(t, uid(r)));
        return Answer.json(Map.of("Variables", v));
    }

    private Map<String, Object> poll(Topic t, int uid) {
        int total = 0;
        for (int n : t.poll.votes) total += n;
        Map<String, Object> options = new LinkedHashMap<>();
        for (int i = 0; i < t.poll.options.size(); i++) {
            Map<String, String> o = new LinkedHashMap<>();
            o.put("polloptionid", String.valueOf(t.tid * 10 + i + 1));
            o.put("polloption", t.poll.options.get(i));
            o.put("votes", String.valueOf(t.poll.votes[i]));
            o.put("percent", String.format("%.2f", total == 0 ? 0.0 : t.poll.votes[i] * 100.0 / total));
            options.put(String.valueOf(t.tid * 10 + i + 1), o);
        }
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("polloptions", options);
        p.put("multiple", t.poll.maxchoices > 1 ? "1" : "0");
        p.put("maxchoices", String.valueOf(t.poll.maxchoices));
        p.put("voterscount", String.valueOf(t.poll.voters.size()));
        p.put("allowvote", uid > 0 && !t.poll.voters.contains(uid) ? "1" : "0");
        p.put("remaintime", "");
        return p;
    }

    private static Map<String, String> message(String val, String str) {
        return Map.of("messageval", val, "messagestr", str);
    }

    /** The common checks of a post; null when it may go on. */
    private Map<String, String> refusePost(Req r, String content) {
        if (r.user == null) return message("to_login", "抱歉，您尚未登录，没有权限进行此操作");
        if (r.user.banned) return message("user_banned", "抱歉，您的帐号已被禁止发言");
        if (!r.f("formhash").equals(formhash(r.user.uid))) return message("submit_invalid", "抱歉，您的请求来路不正确或表单验证串不符，无法进行此操作");
        if (content.trim().isEmpty()) return message("post_sm_isnull", "抱歉，您尚未输入标题或内容");
        return null;
    }

    private Answer sendReply(Req r) {
        Map<String, String> refused = refusePost(r, r.f("message"));
        Topic t = topics.get(r.qi("tid", 0));
        if (refused == null && t == null) refused = message("thread_nonexistence", "抱歉，指定的主题不存在或已被删除或正在被审核");
        if (refused != null) return Answer.json(Map.of("Message", refused));
        addPost(t, r.user.uid, r.f("message"));
        return Answer.json(Map.of("Message", message("post_reply_succeed", "非常感谢，回复发布成功")));
    }

    private Answer newThread(Req r) {
        Map<String, String> refused = refusePost(r, r.f("subject").trim().isEmpty() ? "" : r.f("message"));
        int fid = r.qi("fid", 0);
        if (refused == null && !boards.contains(fid)) refused = message("forum_nonexistence", "抱歉，指定的版块不存在");
        if (refused != null) return Answer.json(Map.of("Message", refused));
        Topic t = newTopic(fid, r.f("subject"), r.fi("typeid", 0), 0);
        addPost(t, r.user.uid, r.f("message"));
        return Answer.json(Map.of("Message", message("post_newthread_succeed", "非常感谢，您的主题已发布")));
    }

    // ---- HTML lists ----

    private Answer rewardList(Req r) {
        StringBuilder sb = new StringBuilder("<html><body><dl>\n");
        for (Topic t : page(newestFirst(t -> t.reward), r.qi("page", 1), 20)) {
            sb.append("<dt><a href=\"read-htm-tid-").append(t.tid).append(".html\" target=\"_blank\" class=\"tlink\">")
                    .append(t.subject).append("</a>\n</dt>\n<dd>\n<div class=\"num\">").append(t.posts.size() - 1)
                    .append("条回复</div>\n</dd>\n");
        }
        return new Answer(sb.append("</dl></body></html>").toString());
    }

    private Answer search(Req r) {
        String key = r.q("srchtxt");
        StringBuilder sb = new StringBuilder("<html><body><ul>\n");
        for (Topic t : newestFirst(t -> !key.isEmpty() && t.subject.contains(key))) {
            sb.append("<li class=\"pbw\" id=\"").append(t.tid).append("\">\n<h3 class=\"xs3\"><a href=\"forum.php?mod=viewthread&tid=")
                    .append(t.tid).append("\" target=\"_blank\" >").append(t.subject).append("</a></h3>\n<p class=\"xg1\">")
                    .append(t.posts.size() - 1).append(" 个回复</p>\n</li>\n");
        }
        return new Answer(sb.append("</ul></body></html>").toString());
    }

    private static Answer ajax(String text) {
        return new Answer("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<root><![CDATA[" + text + "]]></root>");
    }

    private Answer addFavourite(Req r) {
        if (r.user == null) return ajax("'请先登录后才能继续浏览 '");
        if (!r.f("formhash").equals(formhash(r.user.uid))) return ajax("'您的请求来路不正确或表单验证串不符 '");
        int tid = r.qi("id", 0);
        if (!topics.containsKey(tid)) return ajax("'指定的信息无法收藏 '");
        if (!favourites.computeIfAbsent(r.user.uid, k -> new LinkedHashSet<>()).add(tid)) return ajax("'抱歉，您已收藏，请勿重复收藏 '");
        return ajax("'信息收藏成功 '");
    }

    // ---- ratings ----

    private Post findPost(int tid, int pid) {
        Topic t = topics.get(tid);
        if (t != null) for (Post p : t.posts) if (p.pid == pid) return p;
        return null;
    }

    private Answer rateForm(Req r) {
        Post p = findPost(r.qi("tid", 0), r.qi("pid", 0));
        if (r.user == null) return ajax("请先登录后才能继续浏览");
        if (p == null) return ajax("抱歉，指定的帖子不存在");
        if (p.uid == r.user.uid) return ajax("抱歉，您不能对自己的帖子评分");
        return ajax("<form id=\"rateform\" method=\"post\" action=\"forum.php?mod=misc&action=rate&ratesubmit=yes&infloat=yes\">"
                + "<input type=\"hidden\" name=\"formhash\" value=\"" + formhash(r.user.uid) + "\" />"
                + "<table><tr><td>战斗力</td><td>" + rateMin + " ~ " + rateMax + "</td><td>" + r.user.rateLeft + "</td></tr></table></form>");
    }

    private Answer rate(Req r) {
        Post p = findPost(r.fi("tid", 0), r.fi("pid", 0));
        int score = r.fi("score1", 0);
        String error = null;
        if (r.user == null) error = "请先登录后才能继续浏览";
        else if (!r.f("formhash").equals(formhash(r.user.uid))) error = "您的请求来路不正确或表单验证串不符";
        else if (p == null) error = "抱歉，指定的帖子不存在";
        else if (p.uid == r.user.uid) error = "抱歉，您不能对自己的帖子评分";
        else if (score == 0 || score < rateMin || score > rateMax) error = "抱歉，评分超出范围";
        else if (Math.abs(score) > r.user.rateLeft) error = "抱歉，您今天的评分额度不足";
        else if (r.f("reason").trim().isEmpty()) error = "请输入评分理由";
        if (error != null) return ajax(error);
        Rating rating = new Rating();
        rating.uid = r.user.uid;
        rating.score = score;
        rating.reason = r.f("reason");
        rating.time = ++clock;
        p.ratings.add(rating);
        // rateLeft only ever goes down here, because nothing in this server restores it, unlike
        // the daily quota named in the refusal message above. Once a user's score total reaches
        // the seeded allowance, every further rate by that user is refused until the JVM restarts.
        r.user.rateLeft -= Math.abs(score);
        return ajax("感谢您的参与，现在将转入评分前页面");
    }

    private Answer viewRatings(Req r) {
        Post p = findPost(r.qi("tid", 0), r.qi("pid", 0));
        if (p == null || p.ratings.isEmpty()) return ajax("<div class=\"rate\">暂无评分</div>");
        StringBuilder sb = new StringBuilder("<div class=\"rate\"><table>\n");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        for (Rating rating : p.ratings) {
            sb.append("<tr>\r\n<td>战斗力 ").append(rating.score > 0 ? "+" : "").append(rating.score).append(" 鹅</td>\r\n<td><a href=\"space-uid-")
                    .append(rating.uid).append(".html\">").append(users.get(rating.uid).name).append("</a></td>\r\n<td>")
                    .append(format.format(new Date(rating.time * 1000))).append("</td>\r\n<td>").append(rating.reason).append("</td>\r\n</tr>\n");
        }
        return ajax(sb.append("</table><a href=\"forum.php?mod=misc&action=viewratings&tid=").append(p.tid)
                .append("&pid=").append(p.pid).append("\">查看全部评分</a></div>").toString());
    }

    // ---- poll ----

    private Answer vote(Req r) {
        Topic t = topics.get(r.qi("tid", 0));
        if (r.user == null || t == null || t.poll == null || t.poll.voters.contains(r.user.uid)
                || !r.f("formhash").equals(formhash(r.user.uid))) {
            return ajax("抱歉，您不能参与此投票");
        }
        Set<Integer> chosen = new LinkedHashSet<>();
        for (String answer : r.form.getOrDefault("pollanswers[]", List.of())) {
            try {
                int index = Integer.parseInt(answer) - t.tid * 10 - 1;
                if (index >= 0 && index < t.poll.options.size() && chosen.size() < t.poll.maxchoices) chosen.add(index);
            } catch (NumberFormatException ignored) { }
        }
        if (chosen.isEmpty()) return ajax("请选择投票选项");
        for (int index : chosen) t.poll.votes[index]++;
        t.poll.voters.add(r.user.uid);
        return ajax("投票成功");
    }

    // ---- edit ----

    private Answer editForm(Req r) {
        Topic t = topics.get(r.qi("tid", 0));
        Post p = findPost(r.qi("tid", 0), r.qi("pid", 0));
        if (r.user == null || p == null || p.uid != r.user.uid) return new Answer("<html><body>抱歉，您没有权限编辑此帖子</body></html>");
        boolean first = t.posts.get(0) == p;
        StringBuilder sb = new StringBuilder("<html><body><form method=\"post\" id=\"postform\" action=\"forum.php?mod=post&action=edit&extra=&editsubmit=yes\">\n");
        sb.append("<input type=\"hidden\" name=\"formhash\" id=\"formhash\" value=\"").append(formhash(r.user.uid)).append("\" />\n");
        sb.append("<input type=\"hidden\" name=\"posttime\" id=\"posttime\" value=\"").append(p.dateline).append("\" />\n");
        if (first && t.typeid > 0) {
            sb.append("<select name=\"typeid\" id=\"typeid\"><option value=\"0\">分类</option><option value=\"").append(t.typeid)
                    .append("\" selected=\"selected\">当前分类</option></select>\n");
        }
        sb.append("<input type=\"text\" name=\"subject\" id=\"subject\" class=\"px\" value=\"").append(first ? t.subject : "").append("\" />\n");
        sb.append("<textarea name=\"message\" id=\"e_textarea\" class=\"pt\" rows=\"15\">").append(p.message).append("</textarea>\n");
        return new Answer(sb.append("</form></body></html>").toString());
    }

    private Answer edit(Req r) {
        Topic t = topics.get(r.fi("tid", 0));
        Post p = findPost(r.fi("tid", 0), r.fi("pid", 0));
        if (r.user == null || p == null || p.uid != r.user.uid || !r.f("formhash").equals(formhash(r.user.uid))) {
            return new Answer("<html><body>抱歉，您没有权限编辑此帖子</body></html>");
        }
        if (r.f("message").trim().isEmpty()) return new Answer("<html><body>抱歉，您尚未输入内容</body></html>");
        p.message = r.f("message");
        if (t.posts.get(0) == p) {
            if (!r.f("subject").trim().isEmpty()) t.subject = r.f("subject");
            t.typeid = r.fi("typeid", t.typeid);
        }
        return new Answer("<html><body>帖子编辑成功，现在将转入主题页</body></html>");
    }

    private Answer findPost(Req r) {
        Topic t = topics.get(r.qi("ptid", 0));
        Post p = findPost(r.qi("ptid", 0), r.qi("pid", 0));
        Answer a = new Answer("");
        a.code = 302;
        a.headers.put("Location", p == null ? "forum.php" : "forum.php?mod=viewthread&tid=" + t.tid + "&page="
                + (t.posts.indexOf(p) / 40 + 1) + "#pid" + p.pid);
        return a;
    }

    // ---- sign-in (plain stand-in) ----

    private User account(String name, String password) {
        for (User u : users.values()) if (u.name.equals(name) && u.password.equals(password)) return u;
        return null;
    }

    private Answer loginForm(Req r) {
        if (r.user != null) {
            return new Answer("<html><body><div class=\"alert_right\">欢迎您回来，" + r.user.group + " " + r.user.name
                    + "，现在将转入登录前页面</div></body></html>");
        }
        return new Answer("<html><body><form method=\"post\" action=\"" + HOST + LOGIN_PATH + "\">"
                + "<input type=\"text\" name=\"username\" /><input type=\"password\" name=\"password\" />"
                + "<button type=\"submit\" name=\"loginsubmit\" value=\"true\">登录</button></form></body></html>");
    }

    private Answer login(Req r) {
        User u = account(r.f("username"), r.f("password"));
        if (u == null) return new Answer("<html><body>登录失败，用户名或密码错误</body></html>");
        String token = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        sessions.put(token, u.uid);
        Answer a = new Answer("");
        a.code = 302;
        a.headers.put("Set-Cookie", "s1sid=" + token + "; path=/; domain=.stage1st.com");
        a.headers.put("Location", HOST + FORM_PATH);
        return a;
    }

    private Answer appLogin(Req r) {
        User u = account(r.f("username"), r.f("password"));
        if (u == null) return Answer.json(Map.of("success", false, "message", "用户名或密码错误"));
        String sid = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        appSids.put(sid, u.uid);
        return Answer.json(Map.of("success", true, "data", Map.of("username", u.name, "sid", sid)));
    }

    private Answer appThreadPage(Req r) {
        Topic t = topics.get(r.fi("tid", 0));
        if (!appSids.containsKey(r.f("sid")) || t == null) return Answer.json(Map.of("success", false, "message", "无效的请求"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Post p : page(t.posts, r.fi("pageNo", 1), r.fi("pageSize", 40))) {
            list.add(Map.of("pid", p.pid, "message", render(p.message)));
        }
        return Answer.json(Map.of("success", true, "data", Map.of("list", list)));
    }

    // ---- helpers ----

    private static int uid(Req r) {
        return r.user == null ? 0 : r.user.uid;
    }

    private static String formhash(int uid) {
        return String.format("%08x", (uid * 2654435761L + 0x5f3759dfL) & 0xffffffffL);
    }

    private static String cookie(String header) {
        if (header != null) for (String part : header.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals("s1sid")) return kv[1];
        }
        return "";
    }

    private static Map<String, List<String>> parse(String raw) {
        Map<String, List<String>> map = new LinkedHashMap<>();
        if (raw != null) for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            String value = kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
            List<String> values = map.computeIfAbsent(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), k -> new ArrayList<>());
            if (!value.isEmpty() || values.isEmpty()) values.add(value);
        }
        return map;
    }

    private static final Pattern SMILEY = Pattern.compile("\\[s:(\\w+)/(\\d+)\\]");

    /** The stored BBCode as the forum shows it: smiley codes as their images, BBCode as HTML, lines as <br />. */
    private String render(String bbcode) {
        String h = bbcode.replace("<", "&lt;").replace(">", "&gt;");
        Matcher m = SMILEY.matcher(h);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            int key = smileyKeys.indexOf(m.group(1));
            m.appendReplacement(sb, key < 0 ? m.group() : "<img src=\"https://static.stage1st.com/image/smiley/" + m.group(1) + "/"
                    + m.group(2) + ".png\" smilieid=\"" + ((key + 1) * 100 + Integer.parseInt(m.group(2))) + "\" border=\"0\" alt=\"\" />");
        }
        m.appendTail(sb);
        return sb.toString()
                .replaceAll("\\[b\\](.*?)\\[/b\\]", "<strong>$1</strong>")
                .replaceAll("\\[u\\](.*?)\\[/u\\]", "<u>$1</u>")
                .replaceAll("\\[s\\](.*?)\\[/s\\]", "<strike>$1</strike>")
                .replaceAll("\\[img\\](.*?)\\[/img\\]", "<img src=\"$1\" border=\"0\" alt=\"\" />")
                .replaceAll("\\[url=([^\\]]*)\\](.*?)\\[/url\\]", "<a href=\"$1\" target=\"_blank\">$2</a>")
                .replaceAll("\\[url\\](.*?)\\[/url\\]", "<a href=\"$1\" target=\"_blank\">$1</a>")
                .replaceAll("(?s)\\[quote\\](.*?)\\[/quote\\]", "<div class=\"quote\"><blockquote>$1</blockquote></div>")
                .replace("\r\n", "<br />").replace("\n", "<br />");
    }
}
