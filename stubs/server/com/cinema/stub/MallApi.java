// Stand-in for the cinema backend's points mall, personal coupons/goods and promotion endpoints, with the two
// promotion pages the app shows in its web view (see StubServer).
package com.cinema.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cinema.stub.StubServer.H;
import com.cinema.stub.StubServer.Req;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static com.cinema.stub.StubServer.*;

final class MallApi {
    static void register(Map<String, H> m) {
        m.put("/Mall/GoodPaging", r -> {
            List<JSONObject> all = L("goods").stream().filter(g -> g.getString("CinemaId").equals(r.s("cinemaId"))).collect(Collectors.toList());
            return ok("Goods", page(all, r.i("page", 1)).stream().map(MallApi::good).collect(Collectors.toList()), "GoodCount", all.size(),
                    "UserIntegral", r.user == null ? 0 : r.user.getIntValue("Integral"));
        });
        m.put("/Mall/GoodBuy", MallApi::buy);
        m.put("/Mall/PersonCommodityPaging", r -> {
            if (r.user == null) return fail("请先登录");
            List<JSONObject> all = mine(r, "commodities").stream().filter(c -> c.getIntValue("SourceType") == r.i("sourceType", 0)
                    && c.getIntValue("Status") == r.i("planOrderStatus", 0)).collect(Collectors.toList());
            return ok("PersonCommodities", page(all, r.i("page", 1)).stream().map(c -> o("Id", c.get("Id"), "Name", c.get("Name"),
                    "ExchangeCode", c.get("ExchangeCode"), "ImagePath", c.get("ImagePath"), "ExchangeTime", c.getString("ExchangeTime"),
                    "Status", c.get("Status"), "TimeLong", c.get("TimeLong"), "BuyTime", c.get("BuyTime"))).collect(Collectors.toList()),
                    "CommodityCount", all.size());
        });
        m.put("/Mall/PersonCouponPaging", r -> {
            if (r.user == null) return fail("请先登录");
            List<JSONObject> all = mine(r, "coupons").stream().filter(c -> c.getIntValue("Kind") == r.i("couponKindType", 1)
                    && c.getIntValue("Status") == r.i("planOrderStatus", 0)).collect(Collectors.toList());
            return ok("PersonCoupons", page(all, r.i("page", 1)).stream().map(MallApi::coupon).collect(Collectors.toList()), "CouponCount", all.size());
        });
        m.put("/Activity/ActivitySelect", r -> ok("ActivityItems", L("activities").stream()
                .filter(a -> a.getString("CinemaId").equals(r.s("cinemaId")) && a.getIntValue("Type") == r.i("type", 2))
                .map(a -> o("Id", a.get("Id"), "Name", a.get("Name"), "ListImage", a.get("ListImage"), "Valid", valid(a), "Type", a.get("Type")))
                .collect(Collectors.toList())));
        m.put("/Activity/ActivityGroupJoin", MallApi::join);
        m.put("/Activity/ActivityPrizeProcess", MallApi::draw);
        m.put("/Activity/ActivityGroupDetails", MallApi::groupPage);
        m.put("/Activity/ActivityPrizeDetails", MallApi::prizePage);
    }

    static void seed() {
        for (JSONObject g : L("goods")) expiry(g);
        for (JSONObject c : L("coupons")) expiry(c);
        for (JSONObject a : L("activities")) a.put("EndTime", endOfDay(a.getLongValue("EndDays")));
        for (JSONObject c : L("commodities")) {
            c.put("BuyTime", dt(today + c.getLongValue("BuyDays") * DAY + 12 * 3600000));
            if (c.getIntValue("Status") == 1) c.put("ExchangeTime", dt(today + c.getLongValue("BuyDays") * DAY + 13 * 3600000));
        }
    }

    static void expiry(JSONObject j) {
        j.put("ExpireTime", endOfDay(j.getLongValue("ExpireDays")));
        j.put("TimeLong", "有效期至" + day(j.getLongValue("ExpireTime")));
    }

    static boolean valid(JSONObject a) { return a.getLongValue("EndTime") > now(); }

    static List<JSONObject> mine(Req r, String list) {
        String cid = r.s("cinemaId");
        return L(list).stream().filter(c -> r.user.getString("Id").equals(c.getString("UserId")) && (cid.isEmpty() || cid.equals(c.getString("CinemaId"))))
                .collect(Collectors.toList());
    }

    static JSONObject good(JSONObject g) {
        return o("Id", g.get("Id"), "Name", g.get("Name"), "ImagePath", g.get("ImagePath"), "Price", g.get("Price"), "Amount", g.get("Amount"),
                "TimeLong", g.get("TimeLong"), "Expired", g.getLongValue("ExpireTime") < now());
    }

    static JSONObject coupon(JSONObject c) {
        return o("Id", c.get("Id"), "Name", c.get("Name"), "Price", c.get("Price"), "Status", c.get("Status"), "ImagePath", c.get("ImagePath"),
                "ExchangeTime", c.getString("ExchangeTime") == null ? "" : c.getString("ExchangeTime"), "SourceType", c.get("SourceType"),
                "TimeLong", c.get("TimeLong"));
    }

    static JSONObject commodity(JSONObject user, String cinemaId, int sourceType, String name, String image, String timeLong) {
        JSONObject c = o("Id", uuid(), "UserId", user.get("Id"), "CinemaId", cinemaId, "SourceType", sourceType, "Name", name, "ImagePath", image,
                "ExchangeCode", digits(10), "BuyTime", dt(now()), "TimeLong", timeLong, "Status", 0, "ExchangeTime", "");
        L("commodities").add(c);
        return c;
    }

    static Object buy(Req r) {
        if (r.user == null) return fail("请先登录");
        JSONObject g = byId("goods", r.s("creditCommodityId"));
        if (g == null) return fail("商品不存在");
        if (g.getLongValue("ExpireTime") < now()) return fail("该商品已过期");
        if (g.getIntValue("Amount") <= 0) return fail("该商品已兑换完");
        int points = r.user.getIntValue("Integral"), price = g.getIntValue("Price");
        if (points < price) return fail("您的积分不足");
        r.user.put("Integral", points - price);
        g.put("Amount", g.getIntValue("Amount") - 1);
        JSONObject c = commodity(r.user, g.getString("CinemaId"), 0, g.getString("Name"), g.getString("ImagePath"), g.getString("TimeLong"));
        return ok("Message", "兑换成功，兑换码：" + c.getString("ExchangeCode"), "UserIntegral", points - price, "GoodCount", g.get("Amount"),
                "CreditCommodityId", c.get("Id"));
    }

    static JSONObject activity(String id, int type) {
        JSONObject a = byId("activities", id);
        return a != null && a.getIntValue("Type") == type ? a : null;
    }

    /** Joining a group buy records the user once and gives a group-buy coupon (kind 2) at the promotion's price. */
    static Object join(Req r) {
        if (r.user == null) return fail("请先登录");
        JSONObject a = activity(r.s("activityGroupId"), 2);
        if (a == null) return fail("活动不存在");
        if (!valid(a)) return fail("活动已结束");
        JSONArray joined = arr(a, "Joined");
        if (joined.contains(r.user.getString("Id"))) return fail("您已参加过该团购活动");
        joined.add(r.user.getString("Id"));
        JSONObject c = o("Id", uuid(), "UserId", r.user.get("Id"), "CinemaId", a.get("CinemaId"), "Kind", 2, "Name", a.get("CouponName"),
                "Price", a.get("Price"), "ImagePath", a.get("ListImage"), "Status", 0, "SourceType", 2, "ExpireTime", a.get("EndTime"),
                "TimeLong", "有效期至" + day(a.getLongValue("EndTime")));
        L("coupons").add(c);
        return ok("Message", "参团成功，团购券已放入您的账户");
    }

    /** Draws a prize by the prizes' probabilities (seeded random); a winning prize goes to the user's prizes. */
    static Object draw(Req r) {
        if (r.user == null) return fail("请先登录");
        JSONObject a = activity(r.s("activityLotteryId"), 1);
        if (a == null) return fail("活动不存在");
        if (!valid(a)) return fail("活动已结束");
        JSONObject draws = a.getJSONObject("Draws");
        if (draws == null) a.put("Draws", draws = new JSONObject());
        String uid = r.user.getString("Id");
        if (draws.getIntValue(uid) >= a.getIntValue("DrawsPerUser")) return fail("您的抽奖次数已用完");
        draws.put(uid, draws.getIntValue(uid) + 1);
        JSONArray prizes = a.getJSONArray("Prizes");
        double x = random.nextDouble();
        JSONObject p = prizes.getJSONObject(prizes.size() - 1);
        for (int i = 0; i < prizes.size(); i++) {
            x -= prizes.getJSONObject(i).getDoubleValue("Probability");
            if (x < 0) {
                p = prizes.getJSONObject(i);
                break;
            }
        }
        if (p.getIntValue("Win") != 1) return ok("Message", "很遗憾，没有中奖", "Middle", p.getDoubleValue("Middle"));
        commodity(r.user, a.getString("CinemaId"), 1, p.getString("Name"), a.getString("ListImage"), "有效期至" + day(a.getLongValue("EndTime")));
        return ok("Message", "恭喜您获得" + p.getString("LevelName") + "：" + p.getString("Name"), "Middle", p.getDoubleValue("Middle"));
    }

    static Object groupPage(Req r) {
        JSONObject a = activity(r.s("activityGroupId"), 2);
        if (a == null) return html(404, "团购活动", "<p>活动不存在</p>");
        boolean v = valid(a);
        return html(200, a.getString("Name"), "<h3>" + a.getString("Name") + "</h3><img src=\"" + a.getString("ListImage") + "\" style=\"width:100%\">"
                + "<p>" + a.getString("Intro") + "</p><p>团购价：￥" + a.get("Price") + "　截止：" + day(a.getLongValue("EndTime")) + "　已参团："
                + arr(a, "Joined").size() + "人</p><button id=\"join\"" + (v ? "" : " disabled") + " onclick=\"window.submitActivityData.clickonAndroid()\">"
                + (v ? "立即参团" : "活动已结束") + "</button>");
    }

    static Object prizePage(Req r) {
        JSONObject a = activity(r.s("activityLotteryId"), 1);
        if (a == null) return html(404, "抽奖活动", "<p>活动不存在</p>");
        StringBuilder list = new StringBuilder();
        JSONObject names = new JSONObject();
        for (Object x : a.getJSONArray("Prizes")) {
            JSONObject p = (JSONObject) x;
            if (p.getIntValue("Win") == 1) list.append("<li>").append(p.getString("LevelName")).append("：").append(p.getString("Name")).append("</li>");
            names.put(String.valueOf(p.getIntValue("Middle")), p.getIntValue("Win") == 1 ? p.getString("LevelName") + "：" + p.getString("Name") : "谢谢参与");
        }
        String userId = r.s("userId").replaceAll("[^0-9A-Za-z-]", "");
        return html(200, a.getString("Name"), "<h3>" + a.getString("Name") + "</h3><img src=\"" + a.getString("ListImage") + "\" style=\"width:100%\"><ul>"
                + list + "</ul><p id=\"result\"></p><button id=\"draw\"" + (valid(a) ? "" : " disabled") + " onclick=\"draw()\">开始抽奖</button><script>"
                + "var names=" + JSON.toJSONString(names) + ";"
                + "function draw(){if(window.submitActivityData.checkLogined('" + userId + "')!='1'){document.getElementById('result').innerText='请先登录后再抽奖';return;}"
                + "document.getElementById('draw').disabled=true;window.submitActivityData.beginPrize();}"
                + "function submitActivityCallBack(middle){document.getElementById('result').innerText=names[String(Math.round(middle))]||'';"
                + "document.getElementById('draw').disabled=false;window.submitActivityData.endPrize();}</script>");
    }

    private MallApi() { }
}
