package com.cinema.activity;

import static com.cinema.fragment.FragmentMyTest.CINEMA;
import static com.cinema.fragment.FragmentMyTest.MOBILE;
import static com.cinema.fragment.FragmentMyTest.PASSWORD;
import static com.cinema.fragment.FragmentMyTest.logIn;
import static com.cinema.fragment.FragmentMyTest.rows;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.cinema.stub.StubServer;
import com.cinema.testing.StubTest;
import com.utils.PreferenceUtils;
import com.xlistview.XListView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PersonCommodityActivityTest extends StubTest {

    static PersonCommodityActivity open(int sourceType) {
        return Robolectric.buildActivity(PersonCommodityActivity.class,
                new Intent().putExtra("sourceType", sourceType).putExtra("navTitle", "我的")).setup().get();
    }

    @Test
    public void prizesAndPointsGoodsByExchangeState() {
        StubServer.reset();
        PreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), "cinema_id", CINEMA);
        logIn(MOBILE, PASSWORD);
        PersonCommodityActivity prizes = open(1);
        XListView list = prizes.findViewById(R.id.list_commodity);
        until(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(Collections.singletonList("可乐一杯"), rows(list, R.id.text_commodity_name));
        assertEquals(Collections.singletonList("7391046285"), rows(list, R.id.text_commodity_exchange_code));
        prizes.findViewById(R.id.button_status_exchange).performClick();
        until(() -> prizes.findViewById(R.id.tip_no_data).getVisibility() == View.VISIBLE);

        PersonCommodityActivity goods = open(0);
        XListView list2 = goods.findViewById(R.id.list_commodity);
        until(() -> goods.findViewById(R.id.tip_no_data).getVisibility() == View.VISIBLE);
        goods.findViewById(R.id.button_status_exchange).performClick();
        until(() -> list2.getVisibility() == View.VISIBLE);
        assertEquals(Collections.singletonList("爆米花套餐"), rows(list2, R.id.text_commodity_name));
        assertEquals(StubServer.db().getJSONArray("commodities").getJSONObject(0).getString("ExchangeTime"),
                rows(list2, R.id.text_commodity_exchange_time).get(0));
    }
}
