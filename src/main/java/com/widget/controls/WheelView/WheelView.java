/*
 * Draws a vertical number picker from a NumericWheelAdapter without child views: one reused item
 * view is measured, laid out and drawn at each row's position in onDraw. currentItem is the index
 * in the middle band, and scrollOffset is the pixel drift of the rows during a drag, kept within
 * half an item. Dragging moves currentItem one step at a time and tells each registered listener;
 * releasing zeroes the offset so the current item snaps back into the band. Item height comes from
 * measuring item 0 and is cached until a new adapter is set.
 */
package com.widget.controls.WheelView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel picker. The current item sits in the middle between two lines; dragging moves
 * the items and the nearest one becomes current when released.
 */
public class WheelView extends View {
    private NumericWheelAdapter adapter;
    private int currentItem;
    /**
     * Sets how many rows fit in the measured height. onDraw also paints one extra row above and
     * below, so partly visible items show during a drag.
     */
    private int visibleItems = 5;
    private int itemHeight;
    private float scrollOffset;
    private float lastY;
    private View itemView;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final Paint linePaint = new Paint();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.parseColor("#ff9945"));
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setViewAdapter(NumericWheelAdapter adapter) {
        this.adapter = adapter;
        // Clearing the cached height forces the next getItemHeight call to measure item 0 of the
        // new adapter.
        itemHeight = 0;
        scrollOffset = 0;
        requestLayout();
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /** Moves to index (kept inside the items) and tells the listeners if it changed. */
    public void setCurrentItem(int index, boolean animated) {
        int count = getItemsCount();
        if (count == 0)
            return;
        // The index is clamped: with 10 items, -3 becomes 0 and 12 becomes 9, and listeners see
        // the clamped value.
        index = Math.max(0, Math.min(count - 1, index));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners)
                listener.onChanged(this, old, currentItem);
        }
        // The offset is cleared even when the index is unchanged, so the call always redraws the
        // item centred.
        scrollOffset = 0;
        invalidate();
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private View getItemView(int index) {
        // A single view is shared by all indexes and each call rebinds it, so a view returned here
        // is valid only until the next call.
        itemView = adapter.getItem(index, itemView, null);
        return itemView;
    }

    private int getItemHeight() {
        if (itemHeight == 0 && getItemsCount() > 0) {
            View view = getItemView(0);
            // Measured without limits, so the height comes from text size and padding alone; every
            // row is assumed to be this tall.
            view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            itemHeight = view.getMeasuredHeight();
        }
        return itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        if (getItemsCount() > 0) {
            // The width is taken from the last item only.
            View view = getItemView(getItemsCount() - 1);
            view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            width = view.getMeasuredWidth();
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(getItemHeight() * visibleItems, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getItemsCount();
        int height = getItemHeight();
        if (count == 0 || height == 0)
            return;
        float center = getHeight() / 2f;
        // half is one more than the rows above the centre, so with 5 visible rows it draws indexes
        // currentItem-3 to currentItem+3.
        int half = visibleItems / 2 + 1;
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            if (i < 0 || i >= count)
                continue;
            // Row top relative to the middle band. With a row height of 40, a view height of 200,
            // row currentItem+1 and an offset of 10, the top is 100 - 20 + 40 + 10 = 130.
            float top = center - height / 2f + (i - currentItem) * height + scrollOffset;
            View view = getItemView(i);
            view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            view.layout(0, 0, getWidth(), height);
            // The distance is the row centre's offset from the middle as a fraction of half the
            // view height; the +1 keeps the divisor above zero.
            float distance = Math.abs(top + height / 2f - center) / (center + 1);
            canvas.save();
            canvas.translate(0, top);
            // Alpha fades with distance but never drops below 20%: a distance of 0.5 gives 127.
            canvas.saveLayerAlpha(0, 0, getWidth(), height, (int) (255 * Math.max(0.2f, 1 - distance)));
            view.draw(canvas);
            // The two restores undo the alpha layer first and then the translation.
            canvas.restore();
            canvas.restore();
        }
        // The two lines mark the top and bottom of the middle band that holds the current item.
        canvas.drawLine(0, center - height / 2f, getWidth(), center - height / 2f, linePaint);
        canvas.drawLine(0, center + height / 2f, getWidth(), center + height / 2f, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0 || getItemHeight() == 0)
            return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Keeps parents such as scroll views from taking the vertical drag away from the
                // wheel.
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Accumulates finger travel since the last event; a positive offset means the rows
                // moved down.
                scrollOffset += event.getY() - lastY;
                lastY = event.getY();
                // Each item height dragged moves the current item by one, stopping at either end.
                int steps = Math.round(-scrollOffset / itemHeight);
                // Example: with an item height of 40 and an offset of -50, steps = round(1.25) =
                // 1. The next item becomes current and the leftover offset is -50 + 40 = -10.
                int target = Math.max(0, Math.min(getItemsCount() - 1, currentItem + steps));
                float offset = scrollOffset + (target - currentItem) * itemHeight;
                setCurrentItem(target);
                // Set after setCurrentItem, which zeroes the offset itself. The clamp keeps rows
                // from being pushed more than half an item past the band, even at either end.
                scrollOffset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, offset));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release snaps the current item back into the band; no fling or settling
                // animation follows.
                scrollOffset = 0;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
