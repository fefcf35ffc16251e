// Stand-in for the cinema backend's cinema, poster, update, film, showtime and comment endpoints (see StubServer).
package com.cinema.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cinema.stub.StubServer.H;
import com.cinema.stub.StubServer.Raw;
import com.cinema.stub.StubServer.Req;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.*;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.cinema.stub.StubServer.*;
import static java.nio.charset.StandardCharsets.UTF_8;

final class FilmApi {
    static void register(Map<String, H> m) {
        m.put("/Struct/CinemaSelect", r -> ok("Cinemas", L("cinemas").stream()
                .sorted(Comparator.comparingInt(c -> c.getIntValue("Sort"))).collect(Collectors.toList())));
        m.put("/Struct/CinemaGet", r -> {
            JSONObject c = byId("cinemas", r.s("cinemaId"));
            return c == null ? fail("影院不存在") : ok("Cinema", c);
        });
        m.put("/Poster/PosterGet", r -> {
            JSONObject p = db.getJSONObject("poster");
            return ok("Id", p.get("Id"), "ImagePath", p.get("ImagePath"), "Url", p.get("Url"));
        });
        m.put("/Update/UpdateCheck", FilmApi::update);
        m.put("/Film/FilmSelect", FilmApi::filmSelect);
        m.put("/Film/FilmDetailsGet", FilmApi::details);
        m.put("/Film/FilmCollect", FilmApi::collect);
        m.put("/Film/FilmCollectValidate", r -> ok("Collected", collected(r.user, r.s("filmId"))));
        m.put("/Film/FilmCollectSelect", r -> r.user == null ? fail("请先登录") : ok("Films", arr(r.user, "Collects").stream()
                .map(id -> byId("films", (String) id)).filter(Objects::nonNull).map(f -> basic(f, r.user)).collect(Collectors.toList())));
        m.put("/Film/FilmPhotoSelect", r -> {
            JSONObject f = byId("films", r.s("filmId"));
            return f == null ? fail("影片不存在") : ok("FilmPhotos", arr(f, "Photos"));
        });
        m.put("/Film/FilmMatcheSelect", FilmApi::matches);
        m.put("/Film/FilmMatcheDetailsGet", FilmApi::seats);
        m.put("/Film/Trailer", FilmApi::trailer);
        m.put("/Comment/CommentPaging", r -> {
            List<JSONObject> all = thread(r.s("filmId"), "");
            return ok("FilmComments", comments(page(all, r.i("page", 1)), r.user), "CommentCount", all.size());
        });
        m.put("/Comment/CommentChildPaging", r -> {
            List<JSONObject> all = thread(null, r.s("commentId"));
            return ok("FilmComments", comments(page(all, r.i("page", 1)), r.user), "CommentCount", all.size());
        });
        m.put("/Comment/CommentSelect", r -> {
            List<JSONObject> all = thread(r.s("filmId"), "");
            return ok("FilmComments", comments(page(all, 1), r.user), "FilmCommentCount", all.size());
        });
        m.put("/Comment/CommentAgree", FilmApi::agree);
        m.put("/Comment/CommentPublish", FilmApi::publish);
    }

    static void seed() {
        for (JSONObject f : L("films")) {
            f.put("ReleaseTime", today + f.getLongValue("ReleaseDays") * DAY);
            f.put("ReleaseDate", day(f.getLongValue("ReleaseTime")));
        }
        for (JSONObject h : L("halls")) seatMap(h);
        JSONArray ms = new JSONArray();
        for (JSONObject s : L("schedules")) {
            JSONArray days = s.getJSONArray("Days"), times = s.getJSONArray("Times");
            for (int d = 0; d < days.size(); d++)
                for (int t = 0; t < times.size(); t++) {
                    String[] hm = times.getString(t).split(":");
                    long start = today + days.getLongValue(d) * DAY + (Integer.parseInt(hm[0]) * 60L + Integer.parseInt(hm[1])) * 60000;
                    ms.add(o("Id", s.getString("Id") + "-" + d + "-" + t, "FilmId", s.get("FilmId"), "HallId", s.get("HallId"),
                            "Start", start, "Price", s.get("Price"), "StandardPrice", s.get("StandardPrice"), "Lang", s.get("Lang"),
                            "Sold", s.containsKey("Sold") ? s.getJSONArray("Sold") : new JSONArray()));
                }
        }
        db.put("matches", ms);
        for (JSONObject c : L("comments")) {
            c.put("Time", now() - c.getLongValue("MinutesAgo") * 60000);
            c.putIfAbsent("ParentId", "");
            arr(c, "Agrees");
        }
    }

    /** Map rows: X seat, L lovers' seat (paired left to right), _ no seat; an empty row is an aisle. Codes are "row-column". */
    static void seatMap(JSONObject h) {
        JSONArray seats = new JSONArray(), rows = new JSONArray(), map = h.getJSONArray("Map");
        int rowNo = 0;
        for (int y = 0; y < map.size(); y++) {
            String line = map.getString(y);
            if (line.isBlank()) {
                rows.add("");
                continue;
            }
            rows.add(String.valueOf(++rowNo));
            int col = 0;
            JSONObject pending = null;
            for (int x = 0; x < line.length(); x++) {
                char ch = line.charAt(x);
                if (ch == '_') {
                    pending = null;
                    continue;
                }
                String code = rowNo + "-" + (++col);
                JSONObject seat = o("Id", h.getString("Id") + ":" + code, "SeatCode", code, "Row", String.valueOf(rowNo),
                        "Column", String.valueOf(col), "X", x, "Y", y, "GroupSeats", new JSONArray());
                if (ch != 'L') pending = null;
                else if (pending == null) pending = seat;
                else {
                    arr(pending, "GroupSeats").add(seat.getString("Id"));
                    arr(seat, "GroupSeats").add(pending.getString("Id"));
                    pending = null;
                }
                seats.add(seat);
            }
        }
        h.put("Seats", seats);
        h.put("Rows", rows);
    }

    static Object update(Req r) {
        String v = r.s("version");
        if (v.isEmpty()) return fail("版本号不能为空");
        JSONObject u = db.getJSONObject("update");
        boolean newer = compare(u.getString("VersionNumber"), v) > 0;
        return ok("Data", o("IsUpdated", newer, "IsForced", newer && compare(v, u.getString("MinVersion")) < 0,
                "VersionNumber", u.get("VersionNumber"), "VersionUrl", u.get("VersionUrl"), "Description", u.get("Description")));
    }

    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? num(x[i]) : 0, q = i < y.length ? num(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int num(String s) {
        String d = s.replaceAll("\\D.*", "");
        return d.isEmpty() ? 0 : Integer.parseInt(d);
    }

    /** The file the update points at: an archive naming its version. */
    static Object updateFile(String name) throws IOException {
        JSONObject u = db.getJSONObject("update");
        if (!u.getString("VersionUrl").endsWith("/" + name)) return new Raw(404, "text/plain", "not found".getBytes(UTF_8));
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(b)) {
            z.putNextEntry(new ZipEntry("version.txt"));
            z.write(("versionName=" + u.getString("VersionNumber") + "\n").getBytes(UTF_8));
        }
        return new Raw(200, "application/vnd.android.package-archive", b.toByteArray());
    }

    static boolean released(JSONObject f) { return f.getLongValue("ReleaseTime") <= now(); }

    static JSONObject hall(JSONObject m) { return byId("halls", m.getString("HallId")); }

    static String cinemaOf(JSONObject m) { return hall(m).getString("CinemaId"); }

    static long end(JSONObject m) {
        return m.getLongValue("Start") + byId("films", m.getString("FilmId")).getLongValue("WatchTime") * 60000;
    }

    static List<JSONObject> comingMatches(String filmId, String cinemaId) {
        long now = now();
        return L("matches").stream().filter(m -> m.getString("FilmId").equals(filmId) && m.getLongValue("Start") > now
                        && (cinemaId.isEmpty() || cinemaOf(m).equals(cinemaId)))
                .sorted(Comparator.comparingLong(m -> m.getLongValue("Start"))).collect(Collectors.toList());
    }

    static boolean collected(JSONObject user, String filmId) { return user != null && arr(user, "Collects").contains(filmId); }

    static JSONObject basic(JSONObject f, JSONObject user) {
        return o("Id", f.get("Id"), "Name", f.get("Name"), "ScoreAmount", f.get("ScoreAmount"), "Director", f.get("Director"),
                "MainActor", f.get("MainActor"), "ReleaseDate", f.get("ReleaseDate"), "CoverPath", f.get("CoverPath"),
                "Collected", collected(user, f.getString("Id")) ? 1 : 0);
    }

    static Object filmSelect(Req r) {
        String cid = r.s("cinemaId");
        List<JSONObject> hot = new ArrayList<>(), future = new ArrayList<>();
        for (JSONObject f : L("films")) {
            if (!released(f)) future.add(basic(f, r.user));
            else if (!comingMatches(f.getString("Id"), cid).isEmpty()) hot.add(basic(f, r.user));
        }
        future.sort(Comparator.comparing(f -> f.getString("ReleaseDate")));
        return ok("HotFilms", hot, "FutureFilms", future);
    }

    static Object details(Req r) {
        JSONObject f = byId("films", r.s("filmId"));
        if (f == null) return fail("影片不存在");
        String id = f.getString("Id");
        JSONArray photos = arr(f, "Photos");
        List<JSONObject> cs = thread(id, "");
        JSONObject d = o("Id", id, "Name", f.get("Name"), "Area", f.get("Area"), "ScoreAmount", f.get("ScoreAmount"),
                "CategoryContent", String.join(" / ", arr(f, "Category").toJavaList(String.class)), "Director", f.get("Director"),
                "MainActor", f.get("MainActor"), "ReleaseDate", f.get("ReleaseDate"), "Sentence", f.get("Sentence"),
                "Intro", f.get("Intro"), "CoverPath", f.get("CoverPath"), "TrailerPath", f.getString("TrailerPath"),
                "Collected", collected(r.user, id), "WatchCount", OrderApi.watchCount(id), "WatchTime", f.get("WatchTime"));
        return ok("IsHot", released(f) && !comingMatches(id, r.s("cinemaId")).isEmpty(), "FilmDetails", d,
                "FilmPhotos", photos.subList(0, Math.min(4, photos.size())), "FilmPhotoCount", photos.size(),
                "FilmComments", comments(page(cs, 1), r.user), "FilmCommentCount", cs.size());
    }

    static Object collect(Req r) {
        if (r.user == null) return fail("请先登录");
        JSONObject f = byId("films", r.s("filmId"));
        if (f == null) return fail("影片不存在");
        JSONArray c = arr(r.user, "Collects");
        boolean on = !c.remove(f.getString("Id"));
        if (on) c.add(f.getString("Id"));
        return ok("Message", on ? "已添加到想看" : "已取消想看", "Collected", on, "FilmId", f.get("Id"));
    }

    static Object matches(Req r) {
        List<JSONObject> all = comingMatches(r.s("filmId"), r.s("cinemaId"));
        List<String> dates = all.stream().map(m -> day(m.getLongValue("Start"))).distinct().collect(Collectors.toList());
        String date = r.s("date").isEmpty() && !dates.isEmpty() ? dates.get(0) : r.s("date");
        return ok("Matches", all.stream().filter(m -> day(m.getLongValue("Start")).equals(date)).map(FilmApi::matche)
                .collect(Collectors.toList()), "MatcheDates", dates);
    }

    static JSONObject matche(JSONObject m) {
        JSONObject h = hall(m);
        long s = m.getLongValue("Start");
        return o("Id", m.get("Id"), "HallName", h.get("Name"), "HallId", h.get("Id"), "HallTypeName", h.get("TypeName"),
                "Price", m.get("Price"), "StandardPrice", m.get("StandardPrice"), "Lang", m.get("Lang"), "ShowDate", day(s),
                "ShowTime", fmt("HH:mm", s), "EndTime", fmt("HH:mm", end(m)), "MatcheCode", m.get("Id"));
    }

    static Object seats(Req r) {
        JSONObject m = byId("matches", r.s("filmMatcheId"));
        if (m == null) return fail("场次不存在");
        JSONObject h = hall(m);
        Set<String> sold = OrderApi.sold(m);
        List<JSONObject> seats = new ArrayList<>();
        for (Object x : h.getJSONArray("Seats")) {
            JSONObject s = ((JSONObject) x).clone();
            s.put("Status", sold.contains(s.getString("SeatCode")) ? 0 : 1);
            seats.add(s);
        }
        return ok("Seats", seats, "Rows", h.get("Rows"), "MaxSeatSelectCount", db.getJSONObject("Rules").getIntValue("MaxSeatSelectCount"));
    }

    static Object trailer(Req r) {
        JSONObject f = byId("films", r.s("filmId"));
        if (f == null) return html(404, "预告片", "<p>影片不存在</p>");
        return html(200, f.getString("Name"), "<video id=\"trailer\" src=\"/video/" + f.getString("Id") + ".mp4\" poster=\""
                + f.getString("CoverPath") + "\" controls width=\"100%\"></video><p>" + f.getString("Name") + " 预告片</p>");
    }

    // ---- comments: top level has ParentId "", replies name their comment; newest first ----
    static List<JSONObject> thread(String filmId, String parentId) {
        return L("comments").stream().filter(c -> parentId.equals(c.getString("ParentId")) && (filmId == null || filmId.equals(c.getString("FilmId"))))
                .sorted(Comparator.comparingLong((JSONObject c) -> c.getLongValue("Time")).reversed()).collect(Collectors.toList());
    }

    static List<JSONObject> comments(List<JSONObject> list, JSONObject me) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : list) {
            JSONObject u = byId("users", c.getString("UserId"));
            JSONArray ag = arr(c, "Agrees");
            out.add(o("Id", c.get("Id"), "UserId", c.get("UserId"), "NickName", u != null ? u.get("NickName") : c.get("NickName"),
                    "AvatarPath", u != null ? u.get("AvatarPath") : c.get("AvatarPath"), "Content", c.get("Content"),
                    "TimeLong", ago(c.getLongValue("Time")), "AgreeCount", ag.size(), "FollowCount", thread(null, c.getString("Id")).size(),
                    "HasAgreed", me != null && ag.contains(me.getString("Id"))));
        }
        return out;
    }

    static String ago(long t) {
        long m = (now() - t) / 60000;
        return m < 1 ? "刚刚" : m < 60 ? m + "分钟前" : m < 1440 ? m / 60 + "小时前" : m < 30 * 1440 ? m / 1440 + "天前" : day(t);
    }

    static Object agree(Req r) {
        if (r.user == null) return fail("请先登录");
        JSONObject c = byId("comments", r.s("commentId"));
        if (c == null) return fail("评论不存在");
        JSONArray ag = arr(c, "Agrees");
        boolean on = !ag.remove(r.user.getString("Id"));
        if (on) ag.add(r.user.getString("Id"));
        return ok("Message", on ? "点赞成功" : "已取消点赞", "AgreeCount", ag.size(), "Increased", on);
    }

    static Object publish(Req r) {
        if (r.user == null) return fail("请先登录");
        String content = r.s("content");
        if (content.length() < 6 || content.length() > 130) return fail("评论内容须为6到130个字");
        JSONObject parent = byId("comments", r.s("commentId"));
        if (parent == null && !r.s("commentId").isEmpty()) return fail("评论不存在");
        while (parent != null && !parent.getString("ParentId").isEmpty()) parent = byId("comments", parent.getString("ParentId"));
        String filmId = parent != null ? parent.getString("FilmId") : r.s("filmId");
        if (byId("films", filmId) == null) return fail("影片不存在");
        JSONObject c = o("Id", uuid(), "FilmId", filmId, "ParentId", parent == null ? "" : parent.getString("Id"),
                "UserId", r.user.get("Id"), "NickName", r.user.get("NickName"), "AvatarPath", r.user.get("AvatarPath"),
                "Content", content, "Time", now(), "Agrees", new JSONArray());
        L("comments").add(c);
        return ok("Message", parent == null ? "评论发表成功" : "回复成功", "FilmComment", comments(List.of(c), r.user).get(0),
                "FollowCount", parent == null ? 0 : thread(null, parent.getString("Id")).size());
    }

    private FilmApi() { }
}
