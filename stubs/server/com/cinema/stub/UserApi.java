// Stand-in for the cinema backend's account endpoints (//User/...): login, registration, verify codes sent as an SMS
// gateway would (written to the log), profile edits, avatar upload and member cards (see StubServer).
package com.cinema.stub;

import com.alibaba.fastjson.JSONObject;
import com.cinema.stub.StubServer.H;
import com.cinema.stub.StubServer.Req;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.function.Predicate;

import static com.cinema.stub.StubServer.*;

final class UserApi {
    static final String MOBILE = "1\\d{10}";

    static void register(Map<String, H> m) {
        m.put("/User/LoginValidate", r -> r.user != null ? ok() : fail("您的登录已失效，请重新登录"));
        m.put("/User/Login", UserApi::login);
        m.put("/User/LoginSSO", r -> {
            JSONObject u = by("users", "OpenId", r.s("openId"));
            return u != null ? identity(r, u, "登录成功") : fail("该账号尚未注册，请先完成注册", "SSORegist", !r.s("openId").isEmpty());
        });
        m.put("/User/SendRegistVerifyCode", r -> sendCode(r, "regist"));
        m.put("/User/SendPasswordRecoveryVerifyCode", r -> sendCode(r, "recovery"));
        m.put("/User/PasswordRecovery", UserApi::recover);
        m.put("/User/Regist", r -> regist(r, false));
        m.put("/User/RegistSSO", r -> regist(r, true));
        m.put("/User/BankInfoGet", r -> {
            JSONObject u = r.user != null ? r.user : byId("users", r.s("userId"));
            return u == null ? fail("用户不存在") : ok("Integral", u.getIntValue("Integral"), "Money", u.getDoubleValue("Money"));
        });
        m.put("/User/UserInfoGet", r -> {
            JSONObject u = r.user != null ? r.user : byId("users", r.s("userId"));
            return u == null ? fail("用户不存在") : ok("AvatarPath", u.get("AvatarPath"), "NickName", u.get("NickName"), "Signature", u.get("Signature"),
                    "Gender", u.getIntValue("Gender"), "Email", u.get("Email"), "Birthday", u.get("Birthday"), "Mobile", u.get("Mobile"));
        });
        m.put("/User/UserAvatarUpload", r -> {
            if (r.user == null) return fail("请先登录");
            byte[] f = r.files.get("avatar");
            if (f == null || f.length == 0) return fail("请选择头像图片");
            r.user.put("AvatarPath", store(f, r.fileNames.get("avatar")));
            return ok("Message", "头像上传成功", "AvatarPath", r.user.get("AvatarPath"));
        });
        m.put("/User/UserNickNameModify", r -> modify(r, "NickName", r.s("nickName"), v -> v.length() >= 1 && v.length() <= 16, "昵称须为1到16个字"));
        m.put("/User/UserSignatureModify", r -> modify(r, "Signature", r.s("signature"), v -> v.length() <= 60, "签名不能超过60个字"));
        m.put("/User/UserGenderModify", r -> modify(r, "Gender", r.s("gender"), v -> v.matches("[012]"), "性别不正确"));
        m.put("/User/UserBirthdayModify", r -> modify(r, "Birthday", birthday(r.s("birthday")), v -> !v.isEmpty(), "生日不正确"));
        m.put("/User/UserEmailModify", r -> modify(r, "Email", r.s("email"), v -> v.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+"), "邮箱格式不正确"));
        m.put("/User/UserPasswordModify", UserApi::passwordModify);
        m.put("/User/UserMobileModify", UserApi::mobileModify);
        m.put("/User/UserLeaguerGet", r -> {
            if (r.user == null) return fail("请先登录");
            JSONObject c = card(r.user.getString("Id"), r.s("cinemaId"));
            return ok("CardNo", c == null ? "" : c.getString("CardNo"), "Message", c == null ? "您还没有绑定本影院的会员卡" : "");
        });
        m.put("/User/UserLeaguerBind", UserApi::bind);
        m.put("/User/UserLeaguerUnbind", r -> {
            if (r.user == null) return fail("请先登录");
            JSONObject c = card(r.user.getString("Id"), r.s("cinemaId"));
            if (c == null) return fail("您还没有绑定本影院的会员卡");
            c.put("UserId", "");
            return ok("Message", "会员卡已解绑");
        });
    }

    static void seed() {
        for (JSONObject u : L("users")) defaults(u);
    }

    static void defaults(JSONObject u) {
        JSONObject d = db.getJSONObject("UserDefaults");
        for (String k : d.keySet()) u.putIfAbsent(k, d.get(k));
        for (String k : new String[]{"Collects", "Friends", "Follows"}) arr(u, k);
        if (u.getJSONObject("Remarks") == null) u.put("Remarks", new JSONObject());
    }

    static JSONObject byMobile(String mobile) { return by("users", "Mobile", mobile); }

    static JSONObject card(String userId, String cinemaId) {
        for (JSONObject c : L("cards"))
            if (userId.equals(c.getString("UserId")) && c.getString("CinemaId").equals(cinemaId)) return c;
        return null;
    }

    /** A new session for the user (cookie SID = LoginToken) and the identity LoginResult carries. */
    static JSONObject identity(Req r, JSONObject u, String message) {
        String token = uuid().replace("-", ""), key = md5(token + random.nextLong());
        sessions.put(token, new String[]{u.getString("Id"), key});
        r.token = token;
        r.newSession = true;
        return ok("Message", message, "UserId", u.get("Id"), "UserName", u.get("UserName"), "LoginToken", token, "SecurityKey", key,
                "NickName", u.get("NickName"), "AvatarPath", u.get("AvatarPath"), "CoverPath", u.get("CoverPath"),
                "Signature", u.get("Signature"), "LevelName", u.get("LevelName"), "RegistSuccess", true);
    }

    static void dropSessions(JSONObject u) {
        sessions.values().removeIf(s -> s[0].equals(u.getString("Id")));
    }

    static Object login(Req r) {
        String name = r.s("username"), pw = r.s("password");
        if (name.isEmpty() || pw.isEmpty()) return fail("请输入手机号和密码");
        JSONObject u = byMobile(name);
        if (u == null) u = by("users", "UserName", name);
        if (u == null || !pw.equals(u.getString("Password"))) return fail("手机号或密码错误");
        return identity(r, u, "登录成功");
    }

    static Object sendCode(Req r, String purpose) {
        String mobile = r.s("mobile");
        if (!mobile.matches(MOBILE)) return fail("手机号格式不正确");
        if (purpose.equals("recovery") && byMobile(mobile) == null) return fail("该手机号尚未注册");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile + "|" + purpose, new String[]{code, String.valueOf(now())});
        log("SMS to " + mobile + ": 您的验证码是" + code + "，10分钟内有效。(" + purpose + ")");
        return ok("Message", "验证码已发送");
    }

    static boolean checkCode(String mobile, String purpose, String code) {
        String[] c = codes.get(mobile + "|" + purpose);
        if (c == null || !c[0].equals(code) || now() - Long.parseLong(c[1]) > 600000) return false;
        codes.remove(mobile + "|" + purpose);
        return true;
    }

    static String passwordError(String pw, String confirm) {
        if (pw.length() < 6 || pw.length() > 16) return "密码须为6到16位";
        return confirm != null && !confirm.equals(pw) ? "两次输入的密码不一致" : null;
    }

    static Object regist(Req r, boolean sso) {
        String mobile = r.s("mobile"), pw = r.s("password"), nick = r.s("nickName"), openId = r.s("openId");
        if (!mobile.matches(MOBILE)) return fail("手机号格式不正确");
        if (sso && openId.isEmpty()) return fail("第三方账号信息缺失");
        if (sso && by("users", "OpenId", openId) != null) return fail("该第三方账号已注册");
        if (byMobile(mobile) != null) return fail("该手机号已注册");
        if (passwordError(pw, null) != null) return fail(passwordError(pw, null));
        if (nick.isEmpty() || nick.length() > 16) return fail("昵称须为1到16个字");
        if (!checkCode(mobile, "regist", r.s("verifyCode"))) return fail("验证码错误或已过期");
        JSONObject u = o("Id", uuid(), "UserName", mobile, "Mobile", mobile, "Password", pw, "NickName", nick, "Gender", r.i("gender", 0),
                "CreateTime", dt(now()), "OpenId", sso ? openId : "", "RegistType", sso ? r.i("registType", 2) : 1);
        if (sso && !r.s("avatarPath").isEmpty()) u.put("AvatarPath", r.s("avatarPath"));
        defaults(u);
        L("users").add(u);
        chatAccount(u.getString("Id"));
        return identity(r, u, "注册成功");
    }

    static Object recover(Req r) {
        String mobile = r.s("mobile");
        JSONObject u = byMobile(mobile);
        if (u == null) return fail("该手机号尚未注册");
        String err = passwordError(r.s("password"), r.s("passwordConfirm"));
        if (err != null) return fail(err);
        if (!checkCode(mobile, "recovery", r.s("verifyCode"))) return fail("验证码错误或已过期");
        u.put("Password", r.s("password"));
        dropSessions(u);
        return ok("Message", "密码已重置，请使用新密码登录");
    }

    static Object modify(Req r, String field, String value, Predicate<String> valid, String error) {
        if (r.user == null) return fail("请先登录");
        if (!valid.test(value)) return fail(error);
        r.user.put(field, field.equals("Gender") ? (Object) Integer.parseInt(value) : value);
        return ok("Message", "修改成功");
    }

    /** The birthday as yyyy-MM-dd (the app sends y-M-d), or "" when it is no past date. */
    static String birthday(String v) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d");
        f.setLenient(false);
        try {
            return v.matches("\\d{4}-\\d{1,2}-\\d{1,2}") && f.parse(v).getTime() <= now() ? day(f.parse(v).getTime()) : "";
        } catch (ParseException e) {
            return "";
        }
    }

    static Object passwordModify(Req r) {
        if (r.user == null) return fail("请先登录");
        if (!r.s("passwordOld").equals(r.user.getString("Password"))) return fail("原密码错误");
        String err = passwordError(r.s("passwordNew"), r.s("passwordNewConfirm"));
        if (err != null) return fail(err);
        r.user.put("Password", r.s("passwordNew"));
        dropSessions(r.user);
        return identity(r, r.user, "密码修改成功");
    }

    static Object mobileModify(Req r) {
        if (r.user == null) return fail("请先登录");
        String mobile = r.s("mobile");
        if (!mobile.matches(MOBILE)) return fail("手机号格式不正确");
        if (mobile.equals(r.user.getString("Mobile"))) return fail("新手机号与原手机号相同");
        if (byMobile(mobile) != null) return fail("该手机号已被其他账号使用");
        if (!checkCode(mobile, "regist", r.s("verifyCode"))) return fail("验证码错误或已过期");
        r.user.put("Mobile", mobile);
        r.user.put("UserName", mobile);
        dropSessions(r.user);
        return identity(r, r.user, "手机号修改成功");
    }

    static Object bind(Req r) {
        if (r.user == null) return fail("请先登录");
        String cinemaId = r.s("cinemaId");
        if (card(r.user.getString("Id"), cinemaId) != null) return fail("您已绑定本影院的会员卡");
        JSONObject c = null;
        for (JSONObject x : L("cards")) if (x.getString("CardNo").equals(r.s("cardNo")) && x.getString("CinemaId").equals(cinemaId)) c = x;
        if (c == null) return fail("会员卡不存在");
        if (!c.getString("Password").equals(r.s("cardPassword"))) return fail("会员卡密码错误");
        if (!c.getString("UserId").isEmpty()) return fail("该会员卡已被其他用户绑定");
        c.put("UserId", r.user.get("Id"));
        return ok("Message", "会员卡绑定成功");
    }

    private UserApi() { }
}
