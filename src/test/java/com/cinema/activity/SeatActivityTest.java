/*
 * Tests the seat map. open() starts SeatActivity for a showtime and waits until the SeatView has a
 * cell size, which tapSeat needs to turn a column and row into touch coordinates. picked() reads
 * the chosen seats' names from the ticket grid. The tests draw the map onto a canvas to read its
 * texts, drive pinch and pan gestures, pick seats and order them, and check the four-seat limit
 * and the pairing of lovers' seats.
 */
package com.cinema.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.*;
import android.view.MotionEvent;
import android.widget.*;

import com.alibaba.fastjson.JSONObject;
import com.cinema.entity.Matche;
import com.view.SeatView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SeatActivityTest extends TicketSteps {

    SeatActivity open(Matche m) {
        Intent i = new Intent(app(), SeatActivity.class).putExtra("matche", m).putExtra("filmId", FILM2).putExtra("filmName", "长安旧事");
        SeatActivity a = Robolectric.buildActivity(SeatActivity.class, i).setup().get();
        SeatView seats = a.findViewById(R.id.seat_view);
        // tapSeat places taps using cellSize, so it must be positive before any tap.
        until(() -> f(seats, "cellSize") > 0);
        return a;
    }

    static List<String> picked(SeatActivity a) {
        GridView grid = a.findViewById(R.id.gridview_film_ticket);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            names.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.film_newticket_seat)).getText().toString());
        return names;
    }

    @Test
    public void hallMapPickSeatsAndCreateOrder() {
        login();
        Matche m = matche(FILM2);
        SeatActivity a = open(m);
        SeatView seats = a.findViewById(R.id.seat_view);

        // the banner names the showtime's hall (2号厅, not the default 1号厅)
        Canvas canvas = new Canvas(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888));
        // Robolectric's shadow canvas records text draws. The texts are joined with "|" so whole
        // labels such as row numbers "1" and "4" can be matched exactly.
        seats.draw(canvas);
        String drawn = "|";
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++)
            drawn += shadowOf(canvas).getDrawnTextEvent(i).text + "|";
        assertTrue(drawn, drawn.contains("|2号厅屏幕|") && drawn.contains("|1|") && drawn.contains("|4|"));

        // two fingers moving apart zoom in, one finger pans; neither picks a seat
        float cell = f(seats, "cellSize");
        // Encodes pointer index 1 into the POINTER_DOWN and POINTER_UP actions.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        seats.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 60, 60));
        // The second finger starts 50 px from the first and moves out to 250 px, five times the
        // spread.
        seats.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | second, 60, 60, 110, 60));
        seats.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 60, 60, 310, 60));
        seats.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | second, 60, 60, 310, 60));
        seats.onTouchEvent(touch(MotionEvent.ACTION_UP, 60, 60));
        assertTrue(f(seats, "cellSize") > cell);
        // Dragging one finger 100 px to the left moves the content left, making xOffset negative.
        seats.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 200, 60));
        seats.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 60));
        seats.onTouchEvent(touch(MotionEvent.ACTION_UP, 100, 60));
        assertTrue(f(seats, "xOffset") < 0);
        assertEquals(0, picked(a).size());

        // Columns and rows are zero-based, so (2, 0) is 1排3座; the names come back in seat order,
        // not tap order.
        tapSeat(seats, 2, 0);
        tapSeat(seats, 1, 0);
        assertEquals(List.of("1排2座", "1排3座"), picked(a));
        // Two tickets at 50 each make 100.
        assertEquals("100.0", text(a, R.id.text_ticket_price_total));
        a.findViewById(R.id.button_film_matche_buy).performClick();
        until(() -> shadowOf(a).peekNextStartedActivity() != null);
        JSONObject order = row("orders", next(a, PayActivity.class).getStringExtra("orderId"));
        // Seats are stored as row-column codes.
        assertEquals(List.of("1-2", "1-3"), order.getJSONArray("Seats"));
        assertEquals(m.Id, order.getString("MatcheId"));
        assertEquals(1, order.getIntValue("Status"));
        // the picked seats stay picked; ordering them again is refused, they are sold now
        a.findViewById(R.id.button_film_matche_buy).performClick();
        until(() -> "1排2座已售出，请重新选择座位".equals(toast()));
        // After the refusal, no new screen has been started.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void seatLimitAndLoversSeatsTogether() {
        login();
        SeatActivity a = open(matche(FILM2)); // row 4 is _LLLL_ (two pairs); at most 4 seats
        SeatView seats = a.findViewById(R.id.seat_view);
        String tooMany = "每次最多只能选择4个座位";
        // Picks 1排1座, 1排2座 and 1排3座.
        tapSeat(seats, 0, 0);
        tapSeat(seats, 1, 0);
        tapSeat(seats, 2, 0);
        tapSeat(seats, 1, 3); // 3 + a pair is over the limit
        assertEquals(tooMany, toast());
        assertEquals(3, picked(a).size());
        tapSeat(seats, 2, 0); // tapping a picked seat drops it
        tapSeat(seats, 2, 3); // one lovers' seat takes its partner along
        assertEquals(List.of("1排1座", "1排2座", "4排1座", "4排2座"), picked(a));
        // Four tickets at 50 each make 200.
        assertEquals("200.0", text(a, R.id.text_ticket_price_total));
        // A fifth seat is refused, and the selection stays at four.
        tapSeat(seats, 3, 1);
        assertEquals(tooMany, toast());
        assertEquals(4, picked(a).size());
        tapSeat(seats, 1, 3); // dropping one lovers' seat drops the pair
        assertEquals(List.of("1排1座", "1排2座"), picked(a));
    }
}
