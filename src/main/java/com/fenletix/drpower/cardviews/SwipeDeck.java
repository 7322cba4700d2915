/*
 * Shows up to NUMBER_OF_CARDS views from a BaseAdapter as stacked children, where the last child
 * is the top card the user drags. Each new card goes in at index 0, beneath the others, so the top
 * card is always the lowest adapter position still shown. next counts the positions already turned
 * into views, so the top card's position is next minus the child count. Touches on the top card or
 * on the deck go to drag, which moves the card with the finger and reports progress. On release
 * the card either flies off, with its position reported, or springs back. setEventCallback must be
 * called before any touch, click or data change, because these call the callback directly.
 */
package com.fenletix.drpower.cardviews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.fenletix.drpower.R;

/**
 * Stack of cards from an adapter; the top card is dragged left or right to swipe it away.
 */
public class SwipeDeck extends FrameLayout {

    /**
     * It is public, static and mutable, so a new value holds for every deck from its next fill
     * onward.
     */
    public static int NUMBER_OF_CARDS = 3;
    private static final int DURATION = 200;

    private BaseAdapter adapter;
    private SwipeEventCallback callback;
    /**
     * Next adapter position to inflate; for example, after positions 0 to 4 are inflated it is 5.
     */
    private int next = 0;
    /**
     * Raw screen X is used because the card's own coordinates shift while it is translated.
     */
    private float downX;
    private boolean dragging, leftHidden, rightHidden;
    /**
     * This is non-null while a card flies off; drag ignores all touches until the animation ends.
     */
    private View swiping;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Cards already shown keep their views; only free slots are filled, from next onward.
            fill();
        }

        @Override
        public void onInvalidated() {
            // Starts over from position 0 with no cards; later positions only come back through
            // setAdapter or onChanged.
            next = 0;
            removeAllViews();
            callback.cardsDeleted();
        }
    };

    private final OnTouchListener cardTouch = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            return drag(ev);
        }
    };

    private final OnClickListener childClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            callback.childClickListerner(v);
        }
    };

    public SwipeDeck(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Registers the deck for data changes and rebuilds the stack from adapter position 0.
     */
    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        next = 0;
        removeAllViews();
        fill();
    }

    public void setEventCallback(SwipeEventCallback callback) {
        this.callback = callback;
    }

    public void hideLeftSwipe(boolean hide) {
        leftHidden = hide;
    }

    public void hideRightSwipe(boolean hide) {
        rightHidden = hide;
    }

    /** True while the user drags the top card. */
    public boolean getcarddetail() {
        return dragging;
    }

    /** Takes the top card off the deck and returns its adapter position. */
    public int askLater() {
        // Example: next = 5 with 3 cards shown gives position 2. The top card is removed with no
        // animation and no swipe callback, then a new card fills its slot.
        int position = next - getChildCount();
        removeViewAt(getChildCount() - 1);
        fill();
        return position;
    }

    private void fill() {
        // Stops once the deck holds NUMBER_OF_CARDS views or the adapter has no position left.
        while (getChildCount() < NUMBER_OF_CARDS && next < adapter.getCount()) {
            // convertView is null, so each card is a new view from the adapter.
            View card = adapter.getView(next++, null, this);
            card.setOnTouchListener(cardTouch);
            // Only these two child ids get the click forwarder; a card without one of them is
            // skipped for that id.
            for (int id : new int[]{R.id.view_detail, R.id.ok_button}) {
                View child = card.findViewById(id);
                if (child != null)
                    child.setOnClickListener(childClick);
            }
            addView(card, 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return drag(ev);
    }

    private boolean drag(MotionEvent ev) {
        // Returns false, so the event is not consumed, when there is no card or a fly-off is still
        // running.
        if (getChildCount() == 0 || swiping != null)
            return false;
        View card = getChildAt(getChildCount() - 1);
        // dx is only meaningful for MOVE, UP and CANCEL, which measure from the position saved at
        // DOWN.
        float dx = ev.getRawX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                callback.cardActionDown();
                break;
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                card.setTranslationX(dx);
                // Progress is dx over the deck width, clamped to [-1, 1]. For example, width 1080
                // and dx -540 give -0.5, and dx 2000 gives 1. The max with 1 avoids dividing by
                // zero before layout.
                callback.onScroll(Math.max(-1f, Math.min(1f, dx / Math.max(getWidth(), 1))));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                callback.cardActionUp();
                // A card must travel a third of the deck width. With width 1080 the threshold is
                // 360, so a release at dx 400 swipes right unless right swipes are hidden.
                float threshold = getWidth() / 3f;
                // CANCEL can never swipe; it only springs the card back.
                boolean up = ev.getActionMasked() == MotionEvent.ACTION_UP;
                if (up && dx < -threshold && !leftHidden)
                    swipe(card, false);
                else if (up && dx > threshold && !rightHidden)
                    swipe(card, true);
                else
                    ObjectAnimator.ofFloat(card, "translationX", 0).setDuration(DURATION).start();
                break;
        }
        // Returning true keeps the move and up events coming after DOWN.
        return true;
    }

    private void swipe(final View card, final boolean right) {
        // The position is taken now, because fill in the end listener changes next and the child
        // count.
        final int position = next - getChildCount();
        swiping = card;
        ObjectAnimator anim = ObjectAnimator.ofFloat(card, "translationX",
                (right ? 2 : -2) * Math.max(getWidth(), card.getWidth()));
        anim.setDuration(DURATION);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleared first, so touches on the next top card are accepted again.
                swiping = null;
                removeView(card);
                if (right)
                    callback.cardSwipedRight(position);
                else
                    callback.cardSwipedLeft(position);
                // fill runs before the empty check, so allCardCleared fires only when the adapter
                // also has no positions left.
                fill();
                if (getChildCount() == 0)
                    callback.allCardCleared();
            }
        });
        anim.start();
    }

    /**
     * onScroll receives the drag progress in [-1, 1], negative to the left. Left and right swipes
     * report the adapter position of the removed card.
     */
    public interface SwipeEventCallback {
        void cardSwipedLeft(int position);

        void cardSwipedRight(int position);

        void cardsDeleted();

        void allCardCleared();

        void onScroll(float scrollProgressPercent);

        void cardActionDown();

        void cardActionUp();

        void childClickListerner(View view);
    }
}
