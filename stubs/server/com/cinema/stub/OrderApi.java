// Stand-in for the cinema backend's ticket order and payment endpoints (see StubServer). Alipay and WeChat only get
// their order string / pay request here; like the real gateways they do not mark the order paid.
package com.cinema.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cinema.stub.StubServer.H;
import com.cinema.stub.StubServer.Req;

import java.util.*;
import java.util.stream.Collectors;

import static com.cinema.stub.StubServer.*;

final class OrderApi {
    static void register(Map<String, H> m) {
        m.put("/Order/Create", OrderApi::create);
        m.put("/Order/Detail", r -> {
            JSONObject o = own(r, r.s("id"));
            return r.user == null ? fail("请先登录") : o == null ? fail("订单不存在") : ok("Data", detail(o));
        });
        m.put("/Order/OrderPaging", OrderApi::paging);
        m.put("/Pay/Wallet", r -> pay(r, "Wallet"));
        m.put("/Pay/MembershipCard", r -> pay(r, "Card"));
        m.put("/Pay/AliMobile", r -> pay(r, "AliMobile"));
        m.put("/Pay/AliWap", r -> pay(r, "AliWap"));
        m.put("/Pay/WexMobile", r -> pay(r, "WexMobile"));
        m.put("/Pay/AliWapPage", r -> {
            JSONObject o = byId("orders", r.s("orderId"));
            if (o == null || !o.containsKey("Pending")) return html(404, "支付宝", "<p>订单不存在</p>");
            return html(200, "支付宝网页支付", "<p>订单号：" + o.getString("OrderCode") + "</p><p>应付：￥" + o.getJSONObject("Pending").get("Total")
                    + "</p><p>（测试环境，不会扣款）</p><button onclick=\"window.submitActivityData.clickonAndroid()\">返回订单</button>");
        });
        m.put("/Mall/PersonCouponPagingForOrder", OrderApi::couponsForOrder);
    }

    static void seed() {
        for (JSONObject o : L("orders")) {
            JSONObject m = byId("matches", o.getString("MatcheId"));
            long t = m.getLongValue("Start") - DAY;
            o.put("TicketPrice", m.get("Price"));
            o.put("CreateTime", t);
            o.put("ExpireTime", t + expireMinutes() * 60000);
            o.put("OrderCode", digits(12));
            if (o.getIntValue("Status") >= 2) {
                o.put("PayTime", t + 120000);
                o.put("PrintNo", digits(8));
                o.putIfAbsent("PayTotal", total(o));
            }
        }
    }

    static long expireMinutes() { return db.getJSONObject("Rules").getLongValue("OrderExpireMinutes"); }

    /** Unpaid orders past their time expire (status 4) and free their seats. */
    static void expire() {
        long now = now();
        for (JSONObject o : L("orders"))
            if (o.getIntValue("Status") == 1 && o.getLongValue("ExpireTime") < now) o.put("Status", 4);
    }

    static Set<String> sold(JSONObject m) {
        Set<String> s = new HashSet<>(m.getJSONArray("Sold").toJavaList(String.class));
        for (JSONObject o : L("orders")) {
            int st = o.getIntValue("Status");
            if (o.getString("MatcheId").equals(m.getString("Id")) && st >= 1 && st <= 3) s.addAll(o.getJSONArray("Seats").toJavaList(String.class));
        }
        return s;
    }

    static int watchCount(String filmId) {
        int n = 0;
        for (JSONObject o : L("orders"))
            if (o.getIntValue("Status") >= 2 && o.getIntValue("Status") <= 3 && filmId.equals(film(o).getString("Id"))) n += o.getJSONArray("Seats").size();
        return n;
    }

    static JSONObject matche(JSONObject o) { return byId("matches", o.getString("MatcheId")); }

    static JSONObject film(JSONObject o) { return byId("films", matche(o).getString("FilmId")); }

    static String cinemaOf(JSONObject o) { return FilmApi.cinemaOf(matche(o)); }

    static double total(JSONObject o) { return r2(o.getDoubleValue("TicketPrice") * o.getJSONArray("Seats").size()); }

    static JSONObject own(Req r, String id) {
        JSONObject o = byId("orders", id);
        return o != null && r.user != null && o.getString("UserId").equals(r.user.getString("Id")) ? o : null;
    }

    static Object create(Req r) {
        if (r.user == null) return fail("请先登录");
        JSONObject m = byId("matches", r.s("matcheId"));
        if (m == null) return fail("场次不存在");
        if (m.getLongValue("Start") <= now()) return fail("该场次已停止售票");
        List<String> codes = Arrays.stream(r.s("seatCodes").split("\\$")).map(String::trim).filter(s -> !s.isEmpty()).distinct().collect(Collectors.toList());
        int max = db.getJSONObject("Rules").getIntValue("MaxSeatSelectCount");
        if (codes.isEmpty()) return fail("请选择座位");
        if (codes.size() > max) return fail("每个订单最多只能选择" + max + "个座位");
        Map<String, JSONObject> seats = new HashMap<>();
        for (Object x : FilmApi.hall(m).getJSONArray("Seats")) seats.put(((JSONObject) x).getString("SeatCode"), (JSONObject) x);
        Set<String> sold = sold(m);
        for (String c : codes) {
            JSONObject s = seats.get(c);
            if (s == null) return fail("座位不存在：" + c);
            if (sold.contains(c)) return fail(seatName(c) + "已售出，请重新选择座位");
            for (Object g : s.getJSONArray("GroupSeats"))
                if (!codes.contains(((String) g).substring(((String) g).indexOf(':') + 1))) return fail("情侣座须成对购买");
        }
        long now = now();
        JSONObject o = o("Id", uuid(), "UserId", r.user.get("Id"), "MatcheId", m.get("Id"), "Seats", new JSONArray(new ArrayList<>(codes)),
                "TicketPrice", m.get("Price"), "Status", 1, "CreateTime", now, "ExpireTime", now + expireMinutes() * 60000, "OrderCode", digits(12));
        L("orders").add(o);
        return ok("Message", "订单已创建，请在" + expireMinutes() + "分钟内完成支付", "Data", o.get("Id"));
    }

    static String seatName(String code) {
        String[] rc = code.split("-");
        return rc[0] + "排" + rc[1] + "座";
    }

    static JSONObject detail(JSONObject o) {
        JSONObject m = matche(o), h = FilmApi.hall(m), f = film(o), c = byId("cinemas", h.getString("CinemaId")), u = byId("users", o.getString("UserId"));
        JSONObject card = UserApi.card(u.getString("Id"), c.getString("Id"));
        boolean unpaid = o.getIntValue("Status") == 1;
        return o("Id", o.get("Id"), "FilmName", f.get("Name"), "Lang", m.get("Lang"), "CoverPath", f.get("CoverPath"), "CinemaName", c.get("Name"),
                "HallName", h.get("Name"), "HallTypeName", h.get("TypeName"), "OrderCode", o.get("OrderCode"), "Mobile", u.get("Mobile"),
                "Seats", o.getJSONArray("Seats").stream().map(s -> seatName((String) s)).collect(Collectors.toList()),
                "TicketCount", o.getJSONArray("Seats").size(), "TicketPrice", o.get("TicketPrice"), "OrderTotal", total(o),
                "PayTotal", unpaid ? total(o) : o.getDoubleValue("PayTotal"), "Money", u.getDoubleValue("Money"), "Status", o.get("Status"),
                "PayType", o.getString("PayType") == null ? "" : o.getString("PayType"),
                "PayTime", o.containsKey("PayTime") ? dt(o.getLongValue("PayTime")) : "",
                "CouponName", o.getString("CouponName") == null ? "" : o.getString("CouponName"),
                "HasVipCard", card != null, "VipCardNo", card == null ? "" : card.getString("CardNo"),
                "ShowTime", dt(m.getLongValue("Start")), "EndTime", dt(FilmApi.end(m)), "ExpireTime", dt(o.getLongValue("ExpireTime")),
                "CurrentTime", dt(now()));
    }

    static Object paging(Req r) {
        if (r.user == null) return fail("请先登录");
        int status = r.i("orderStatus", 1);
        List<JSONObject> all = L("orders").stream().filter(o -> o.getString("UserId").equals(r.user.getString("Id")) && o.getIntValue("Status") == status)
                .sorted(Comparator.comparingLong((JSONObject o) -> o.getLongValue("CreateTime")).reversed()).collect(Collectors.toList());
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : page(all, r.i("page", 1))) {
            JSONObject m = matche(o), f = film(o);
            out.add(o("OrderId", o.get("Id"), "FilmName", f.get("Name"), "FilmCoverPath", f.get("CoverPath"),
                    "CinemaName", byId("cinemas", cinemaOf(o)).get("Name"), "HallName", FilmApi.hall(m).get("Name"),
                    "ShowTime", fmt("yyyy-MM-dd HH:mm", m.getLongValue("Start")), "TicketCount", o.getJSONArray("Seats").size(),
                    "Total", status == 1 ? total(o) : o.getDoubleValue("PayTotal"), "PrintNo", o.getString("PrintNo") == null ? "" : o.getString("PrintNo"),
                    "ExpireTime", dt(o.getLongValue("ExpireTime")), "Status", o.get("Status")));
        }
        return ok("TicketOrders", out, "TicketOrderCount", all.size());
    }

    /** Checks Money/Total against the app's rule (PayActivity.priceCalculate), then pays by the way named. */
    static Object pay(Req r, String way) {
        if (r.user == null) return fail("请先登录");
        JSONObject u = r.user, o = own(r, r.s("OrderId")), cp = null;
        if (o == null) return fail("订单不存在");
        if (o.getIntValue("Status") == 4) return fail("订单已过期，请重新下单");
        if (o.getIntValue("Status") != 1) return fail("该订单已支付");
        double total = total(o), due = total;
        if (!r.s("CouponId").isEmpty()) {
            cp = byId("coupons", r.s("CouponId"));
            if (cp == null || !u.getString("Id").equals(cp.getString("UserId")) || cp.getIntValue("Status") != 0) return fail("该优惠券不可用");
            if (cp.getLongValue("ExpireTime") < now()) return fail("该优惠券已过期");
            if (!cp.getString("CinemaId").equals(cinemaOf(o))) return fail("该优惠券不能在本影院使用");
            double p = cp.getDoubleValue("Price");
            due = cp.getIntValue("Kind") == 2 ? o.getDoubleValue("TicketPrice") * (o.getJSONArray("Seats").size() - 1) + p : Math.max(total - p, 0);
        }
        due = r2(due);
        double money = r.d("Money"), rest = r.d("Total"), balance = u.getDoubleValue("Money");
        if (money > balance + 0.005) return fail("钱包余额不足");
        if (Math.abs(money + rest - due) > 0.005 || money < 0 || (money > 0.005 && Math.abs(money - r2(Math.min(due, balance))) > 0.005))
            return fail("支付金额有误，请刷新订单后重试");
        if (way.equals("Wallet")) {
            if (rest > 0.005) return fail("钱包余额不足以支付该订单，请选择其他支付方式");
            return settle(o, cp, money, rest, "钱包支付");
        }
        if (way.equals("Card")) {
            JSONObject card = UserApi.card(u.getString("Id"), cinemaOf(o));
            if (card == null) return fail("您还没有绑定本影院的会员卡");
            if (!card.getString("Password").equals(r.s("Password"))) return fail("会员卡密码错误");
            if (card.getDoubleValue("Balance") < rest - 0.005) return fail("会员卡余额不足");
            card.put("Balance", r2(card.getDoubleValue("Balance") - rest));
            return settle(o, cp, money, rest, "会员卡支付");
        }
        if (rest < 0.005) return fail("该订单无需第三方支付，请使用钱包支付");
        o.put("Pending", o("Way", way, "CouponId", cp == null ? "" : cp.get("Id"), "Money", money, "Total", rest));
        JSONObject pay = db.getJSONObject("Pay");
        if (way.equals("AliWap")) return ok("Data", url("/Pay/AliWapPage?orderId=" + o.getString("Id")));
        if (way.equals("AliMobile")) {
            String s = "partner=\"" + pay.getString("AliPartner") + "\"&seller_id=\"" + pay.getString("AliSeller") + "\"&out_trade_no=\""
                    + o.getString("OrderCode") + "\"&subject=\"" + film(o).getString("Name") + " 电影票\"&body=\"" + o.getJSONArray("Seats").size()
                    + "张\"&total_fee=\"" + String.format("%.2f", rest) + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\""
                    + Math.max(1, (o.getLongValue("ExpireTime") - now()) / 60000) + "m\"";
            return ok("Data", s + "&sign=\"" + md5(s + pay.getString("Key")) + "\"&sign_type=\"MD5\"");
        }
        String nonce = md5(uuid()), prepay = "wx" + md5(uuid()).substring(0, 28), ts = String.valueOf(now() / 1000);
        String sign = md5("appid=" + pay.getString("WxAppId") + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + pay.getString("WxPartnerId")
                + "&prepayid=" + prepay + "&timestamp=" + ts + "&key=" + pay.getString("Key")).toUpperCase();
        return ok("Data", o("AppId", pay.get("WxAppId"), "PartnerId", pay.get("WxPartnerId"), "PrepayId", prepay, "PackageValue", "Sign=WXPay",
                "NonceStr", nonce, "TimeStamp", ts, "Sign", sign));
    }

    static JSONObject settle(JSONObject o, JSONObject cp, double money, double rest, String type) {
        JSONObject u = byId("users", o.getString("UserId"));
        u.put("Money", r2(u.getDoubleValue("Money") - money));
        if (cp != null) {
            cp.put("Status", 1);
            cp.put("ExchangeTime", dt(now()));
            o.put("CouponName", cp.get("Name"));
        }
        o.put("Status", 2);
        o.put("PayType", type);
        o.put("PayTime", now());
        o.put("PayTotal", r2(money + rest));
        o.put("PrintNo", digits(8));
        o.remove("Pending");
        return ok("Message", "支付成功");
    }

    static Object couponsForOrder(Req r) {
        if (r.user == null) return fail("请先登录");
        JSONObject o = own(r, r.s("orderId"));
        if (o == null) return fail("订单不存在");
        int kind = r.i("couponKindType", 1);
        long now = now();
        List<JSONObject> all = L("coupons").stream().filter(c -> r.user.getString("Id").equals(c.getString("UserId")) && c.getIntValue("Kind") == kind
                && c.getIntValue("Status") == 0 && c.getLongValue("ExpireTime") > now && cinemaOf(o).equals(c.getString("CinemaId"))).collect(Collectors.toList());
        return ok("PersonCoupons", page(all, r.i("page", 1)).stream().map(MallApi::coupon).collect(Collectors.toList()), "CouponCount", all.size());
    }

    private OrderApi() { }
}
