/*
 * Two parts make the pager vertical: the page transformer cancels the stock horizontal slide and
 * offsets pages vertically, and swapXY exchanges touch axes so ViewPager's horizontal drag logic
 * reacts to vertical drags. Each event reaches the SwipeDeck first, with its original coordinates.
 */
package com.fenletix.drpower.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenletix.drpower.cardviews.SwipeDeck;

/**
 * Vertical image pager on a swipe card: vertical drags page the images, every touch is also
 * passed to the swipe deck so horizontal drags move the card.
 */
public class CardDeckViewPager extends ViewPager {

    private SwipeDeck swipeCard;

    public CardDeckViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(true, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Position 1 (next page) moves by minus one width, undoing the pager's own offset,
                // then down one height; position -1 moves up one height.
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(page.getHeight() * position);
            }
        });
    }

    public void setSwipeCard(SwipeDeck swipeCard) {
        this.swipeCard = swipeCard;
    }

    private MotionEvent swapXY(MotionEvent ev) {
        float w = getWidth(), h = getHeight();
        // Scales each axis into the other's range in place: on a 400x800 view, (100, 400) becomes
        // (400/800*400, 100/400*800) = (200, 200).
        ev.setLocation(ev.getY() / h * w, ev.getX() / w * h);
        return ev;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (swipeCard != null)
            swipeCard.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // A second swap restores the original coordinates, so later dispatch sees the event
        // unchanged.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(swapXY(ev));
        swapXY(ev);
        return handled;
    }
}
