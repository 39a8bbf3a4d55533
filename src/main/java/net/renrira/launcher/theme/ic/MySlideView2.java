/*
 * Shows its children as full-width pages in one row and switches between them by scrolling itself,
 * not by moving the children. Drags scroll live from the current slide. On lift or cancel the
 * target is clamped and handed to snapToSlide, which stores it in currentSlide and reports it to
 * the listener.
 */
package net.renrira.launcher.theme.ic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import unnamed.SlideListener;

/**
 * Horizontal pager: each child fills the view, side by side. A drag past a quarter of the width
 * settles on the next or previous slide, else back on the current one.
 */
public class MySlideView2 extends ViewGroup {
    private SlideListener listener;
    private int currentSlide;
    /**
     * X of the last ACTION_DOWN; each move and lift measures its drag from it.
     */
    private float downX;

    public MySlideView2(Context context) {
        super(context);
    }

    public MySlideView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSlideListener(SlideListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
        }
        // Keeps currentSlide in view when a relayout changes the width.
        scrollTo(currentSlide * width, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Positive when the finger has moved left. On ACTION_DOWN it is computed from the old
        // downX but never read.
        float dx = downX - event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                scrollTo((int) (currentSlide * getWidth() + dx), 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int target = currentSlide;
                // With a width of 1080 the threshold is 270: a 300-pixel drag moves on, and a
                // 200-pixel drag settles back.
                if (dx > getWidth() / 4f) {
                    target++;
                } else if (dx < -getWidth() / 4f) {
                    target--;
                }
                // Clamped to 0..childCount-1; with no children this gives 0.
                snapToSlide(Math.max(0, Math.min(target, getChildCount() - 1)));
                break;
            default:
                break;
        }
        return true;
    }

    /** Scrolls to slide index and tells the listener that the scroll has ended there. */
    public void snapToSlide(int index) {
        currentSlide = index;
        scrollTo(index * getWidth(), 0);
        if (listener != null) {
            listener.onSlideSelected(this, index);
            listener.onSlideScrolled(this, 4, index);
        }
    }

    /**
     * Goes back to slide 0 without telling the listener.
     */
    public void clearSlides() {
        removeAllViews();
        currentSlide = 0;
        scrollTo(0, 0);
    }
}
