package com.cinema.activity;

import static com.cinema.fragment.FragmentMyTest.MOBILE;
import static com.cinema.fragment.FragmentMyTest.PASSWORD;
import static com.cinema.fragment.FragmentMyTest.logIn;
import static com.cinema.fragment.FragmentMyTest.rows;
import static com.cinema.fragment.FragmentMyTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;
import com.cinema.stub.StubServer;
import com.cinema.testing.StubTest;
import com.xlistview.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PersonOrderActivityTest extends StubTest {

    @Test
    public void tabsListOrdersByStatusAndAnUnpaidOneOpensPay() {
        StubServer.reset();
        JSONObject unpaid = (JSONObject) StubServer.db().getJSONArray("orders").getJSONObject(0).clone();
        unpaid.put("Id", "unpaid-1");
        unpaid.put("Status", 1);
        unpaid.put("ExpireTime", System.currentTimeMillis() + 600000);
        StubServer.db().getJSONArray("orders").add(unpaid);
        logIn(MOBILE, PASSWORD);

        PersonOrderActivity orders = Robolectric.buildActivity(PersonOrderActivity.class,
                new Intent().putExtra("orderStatus", 1)).setup().get();
        XListView list = orders.findViewById(R.id.list_order);
        until(() -> rows(list, R.id.text_film_name).size() == 1);
        tapRow(list, 0);
        Intent pay = shadowOf(orders).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("unpaid-1", pay.getStringExtra("orderId"));

        RadioGroup tabs = orders.findViewById(R.id.slide_order_status).findViewById(R.id.slidetabmeun_radioGroup);
        ((RadioButton) tabs.getChildAt(2)).setChecked(true);
        until(() -> rows(list, R.id.text_film_name).size() == 1);
        ((RadioButton) tabs.getChildAt(1)).setChecked(true);
        until(() -> rows(list, R.id.text_film_name).size() == 1);
        assertFalse(orders.isFinishing());
        tapRow(list, 0);
        Intent order = shadowOf(orders).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(StubServer.db().getJSONArray("orders").getJSONObject(0).getString("Id"), order.getStringExtra("orderId"));
        assertTrue(orders.isFinishing());
    }
}
