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

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PersonCouponActivityTest extends StubTest {

    static PersonCouponActivity open(int kind) {
        return Robolectric.buildActivity(PersonCouponActivity.class,
                new Intent().putExtra("couponKindType", kind).putExtra("navTitle", "券")).setup().get();
    }

    @Test
    public void vouchersAndGroupCouponsByExchangeState() {
        StubServer.reset();
        PreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), "cinema_id", CINEMA);
        logIn(MOBILE, PASSWORD);
        PersonCouponActivity vouchers = open(1);
        XListView list = vouchers.findViewById(R.id.list_coupon);
        until(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("10元抵值券", "50元抵值券"), rows(list, R.id.text_coupon_name));
        vouchers.findViewById(R.id.button_status_exchange).performClick();
        until(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(Collections.singletonList("20元抵值券"), rows(list, R.id.text_coupon_name));
        assertEquals(View.VISIBLE, list.getAdapter().getView(list.getHeaderViewsCount(), null, list)
                .findViewById(R.id.layout_coupon_exchange_time).getVisibility());

        PersonCouponActivity groupons = open(2);
        XListView list2 = groupons.findViewById(R.id.list_coupon);
        until(() -> list2.getVisibility() == View.VISIBLE);
        assertEquals(Collections.singletonList("单人观影团购券"), rows(list2, R.id.text_coupon_name));
        groupons.findViewById(R.id.button_status_exchange).performClick();
        until(() -> groupons.findViewById(R.id.tip_no_data).getVisibility() == View.VISIBLE);
        assertEquals(Collections.emptyList(), rows(list2, R.id.text_coupon_name));
    }
}
