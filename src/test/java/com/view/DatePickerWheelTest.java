/*
 * Checks that DatePickerWheel prints its date without zero padding and shortens the day when the
 * year wheel moves off a leap year.
 */
package com.view;

import static org.junit.Assert.assertEquals;

import com.cinema.activity.R;
import com.widget.controls.WheelView.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatePickerWheelTest {

    @Test
    public void theDaysFollowTheChosenYearAndMonth() {
        DatePickerWheel picker = new DatePickerWheel(RuntimeEnvironment.getApplication());
        picker.setDate("2000-02-29");
        assertEquals("2000-2-29", picker.getDateString());
        WheelView year = picker.findViewById(R.id.date_picker_year);
        // Moving from 2000 to 2001 leaves February 29 invalid, so the expected day drops to 28.
        year.setCurrentItem(year.getCurrentItem() + 1);
        assertEquals("2001-2-28", picker.getDateString());
    }
}
