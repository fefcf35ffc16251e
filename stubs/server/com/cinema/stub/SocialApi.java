// Stand-in for the backend's social endpoints (//Social/..., //Chat/uploadImage): friends, remarks, follows, user
// search. Like the real service they answer a body of exactly 401 when no session is logged in (see StubServer).
package com.cinema.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cinema.stub.StubServer.H;
import com.cinema.stub.StubServer.Req;
import com.letterlistview.LetterUtil;

import javax.imageio.ImageIO;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static com.cinema.stub.StubServer.*;

final class SocialApi {
    static void register(Map<String, H> m) {
        auth(m, "/Social/RetriveMyFriends", r -> {
            JSONObject friends = users(r, u -> arr(r.user, "Friends").contains(u.getString("Id")));
            friends.getJSONArray("Data").sort(Comparator.comparing(f -> ((JSONObject) f).getString("Indexing")));
            return friends;
        });
        auth(m, "/Social/SearchUserByTelOrNick", r -> {
            String q = r.s("telOrNick");
            if (q.isEmpty()) return fail("请输入手机号或昵称");
            return users(r, u -> phone(u.getString("Mobile")).equals(phone(q)) || u.getString("NickName").toLowerCase().contains(q.toLowerCase()));
        });
        auth(m, "/Social/FindUserByPhoneBook", r -> {
            Set<String> phones = new HashSet<>();
            for (Object x : r.body.isBlank() ? new JSONArray() : JSON.parseArray(r.body)) phones.add(phone(String.valueOf(x)));
            return users(r, u -> phones.contains(phone(u.getString("Mobile"))));
        });
        auth(m, "/Social/MyRecentWatching", r -> ok("Data", watched(r.user.getString("Id")).stream().map(SocialApi::film).collect(Collectors.toList())));
        auth(m, "/Social/FindUserByRecentWatchingFilm", r -> users(r, u -> watched(u.getString("Id")).stream().anyMatch(f -> f.getString("Id").equals(r.s("FilmId")))));
        auth(m, "/Social/PersonalCenter", SocialApi::personal);
        auth(m, "/Social/FollowUser", r -> {
            JSONObject u = user(r.s("FriendId"));
            if (u == null) return fail("用户不存在");
            JSONArray f = arr(r.user, "Follows");
            f.remove(u.getString("Id"));
            if (!Boolean.parseBoolean(r.s("Cancel"))) f.add(u.getString("Id"));
            return ok("Message", Boolean.parseBoolean(r.s("Cancel")) ? "已取消关注" : "关注成功");
        });
        auth(m, "/Social/AddFriend", r -> {
            JSONObject u = user(r.s("FriendId"));
            if (u == null) return fail("用户不存在");
            if (u == r.user) return fail("不能添加自己为好友");
            if (arr(r.user, "Friends").contains(u.getString("Id"))) return fail("你们已经是好友了");
            arr(r.user, "Friends").add(u.getString("Id"));
            if (!arr(u, "Friends").contains(r.user.getString("Id"))) arr(u, "Friends").add(r.user.getString("Id"));
            return ok("Message", "添加成功");
        });
        auth(m, "/Social/ChangeFriendRemark", r -> {
            JSONObject u = user(r.s("FriendId"));
            if (u == null || !arr(r.user, "Friends").contains(u.getString("Id"))) return fail("对方不是您的好友");
            if (r.s("Remark").length() > 16) return fail("备注名不能超过16个字");
            r.user.getJSONObject("Remarks").put(u.getString("Id"), r.s("Remark"));
            return ok("Message", "备注修改成功");
        });
        auth(m, "/Social/DeleteFriend", r -> {
            JSONObject u = user(r.s("FriendId"));
            if (u == null || !arr(r.user, "Friends").contains(u.getString("Id"))) return fail("对方不是您的好友");
            arr(r.user, "Friends").remove(u.getString("Id"));
            arr(u, "Friends").remove(r.user.getString("Id"));
            r.user.getJSONObject("Remarks").remove(u.getString("Id"));
            return ok("Message", "好友已删除");
        });
        auth(m, "/Chat/uploadImage", r -> {
            byte[] f = r.files.get("Image");
            if (f == null || f.length == 0) return o("Result", false, "ResultStatus", false, "Message", "请选择图片");
            String name = r.fileNames.get("Image");
            byte[] mid = middle(f);
            return o("Result", true, "ResultStatus", true, "Message", "上传成功", "OriginalImagePath", store(f, name),
                    "MiddleImagePath", store(mid, mid == f ? name : "middle.jpg"));
        });
    }

    static void auth(Map<String, H> m, String path, H h) {
        m.put(path, r -> r.user == null ? "401" : h.handle(r));
    }

    /** A phone number as stored: no +86 prefix, spaces or dashes. */
    static String phone(String s) {
        s = s == null ? "" : s.replace(" ", "").replace("-", "");
        return s.startsWith("+86") ? s.substring(3) : s;
    }

    static JSONObject user(String idOrName) {
        JSONObject u = byId("users", idOrName);
        if (u == null) u = by("users", "UserName", idOrName);
        return u != null ? u : UserApi.byMobile(phone(idOrName));
    }

    static JSONObject users(Req r, Predicate<JSONObject> p) {
        List<JSONObject> out = new ArrayList<>();
        JSONObject remarks = r.user.getJSONObject("Remarks");
        for (JSONObject u : L("users")) {
            if (u == r.user || !p.test(u)) continue;
            JSONObject j = model(u);
            String nick = u.getString("NickName");
            j.put("Remarks", remarks.getString(u.getString("Id")));
            j.put("IsFollowed", arr(r.user, "Follows").contains(u.getString("Id")));
            j.put("Indexing", letter(nick));
            out.add(j);
        }
        return ok("Data", out);
    }

    /** The letter the app files a nickname under (FriendAdapter): a Chinese one's by its pinyin initial. */
    static String letter(String nick) {
        if (nick.isEmpty()) return " ";
        String[] pinyin = LetterUtil.getFirstPinyin(nick.charAt(0));
        return pinyin == null ? nick.substring(0, 1) : pinyin[0];
    }

    static JSONObject model(JSONObject u) {
        return o("Id", u.get("Id"), "UserName", u.get("UserName"), "Mobile", u.get("Mobile"), "NickName", u.get("NickName"),
                "Signature", u.get("Signature"), "LevelName", u.get("LevelName"), "AvatarPath", u.get("AvatarPath"),
                "CoverPath", u.get("CoverPath"), "Gender", u.getString("Gender"));
    }

    /** Films of the user's paid or taken orders, the latest show first. */
    static List<JSONObject> watched(String userId) {
        return L("orders").stream().filter(o -> o.getString("UserId").equals(userId) && (o.getIntValue("Status") == 2 || o.getIntValue("Status") == 3))
                .sorted(Comparator.comparingLong((JSONObject o) -> OrderApi.matche(o).getLongValue("Start")).reversed())
                .map(OrderApi::film).distinct().collect(Collectors.toList());
    }

    static JSONObject film(JSONObject f) {
        return o("Id", f.get("Id"), "Name", f.get("Name"), "CoverPath", f.get("CoverPath"), "MinCoverPath", f.get("CoverPath"),
                "ScoreAmount", f.get("ScoreAmount"), "Director", f.get("Director"), "MainActor", f.get("MainActor"), "Area", f.get("Area"),
                "ReleaseDate", f.get("ReleaseDate"), "WatchTime", f.get("WatchTime"), "Intro", f.get("Intro"));
    }

    static Object personal(Req r) {
        JSONObject u = user(r.s("userId"));
        if (u == null) return fail("用户不存在");
        Map<String, Long> visits = L("orders").stream().filter(o -> o.getString("UserId").equals(u.getString("Id")) && o.getIntValue("Status") >= 2
                && o.getIntValue("Status") <= 3).collect(Collectors.groupingBy(OrderApi::cinemaOf, Collectors.counting()));
        String fav = visits.entrySet().stream().max(Map.Entry.comparingByValue()).map(Map.Entry::getKey).orElse(null);
        return ok("Data", o("FavoriteCinema", fav == null ? null : byId("cinemas", fav), "IsUserFollowed", arr(r.user, "Follows").contains(u.getString("Id")),
                "BasicInfo", model(u), "RecentWatching", watched(u.getString("Id")).stream().map(SocialApi::film).collect(Collectors.toList())));
    }

    /** The middle-size copy of an uploaded image (at most 240 px), or the image itself when it cannot be read. */
    static byte[] middle(byte[] data) {
        try {
            BufferedImage src = ImageIO.read(new ByteArrayInputStream(data));
            if (src == null || Math.max(src.getWidth(), src.getHeight()) <= 240) return data;
            double k = 240.0 / Math.max(src.getWidth(), src.getHeight());
            BufferedImage img = new BufferedImage((int) Math.max(1, src.getWidth() * k), (int) Math.max(1, src.getHeight() * k), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.drawImage(src, 0, 0, img.getWidth(), img.getHeight(), null);
            g.dispose();
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            ImageIO.write(img, "jpg", b);
            return b.toByteArray();
        } catch (Exception e) {
            return data;
        }
    }

    private SocialApi() { }
}
