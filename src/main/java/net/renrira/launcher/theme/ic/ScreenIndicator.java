/*
 * Shows a row of dot images, one per page, and tracks which page is selected. setup rebuilds the
 * row through addItem, which tags each dot with its position. A click on a dot other than the
 * selected one is passed to the PageSelectListener; the selection itself changes only when
 * selectPage is called. selectPage redraws every dot through showSelection.
 */
package net.renrira.launcher.theme.ic;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.renrira.launcher.theme.ptDreamWorldmenghuanshijie.R;

import unnamed.PageSelectListener;

public class ScreenIndicator extends LinearLayout implements View.OnClickListener {
    private LayoutInflater inflater;
    private Drawable inactiveDrawable;
    private Drawable activeDrawable;
    /**
     * Holds whatever setup or showSelection last stored, so it can be out of range (for example
     * -1) until a valid selectPage call.
     */
    private int selectedIndex;
    private PageSelectListener listener;

    public ScreenIndicator(Context context) {
        super(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public ScreenIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Rebuilds every dot. A negative initialSelection, or one of pageCount or more, leaves all dots
     * inactive, while selectedIndex still keeps that out-of-range value.
     */
    public void setup(int pageCount, int initialSelection, PageSelectListener listener) {
        selectedIndex = initialSelection;
        this.listener = listener;
        this.removeAllViews();
        for (int i = 0; i < pageCount; i++) {
            addItem();
        }
        if (initialSelection >= 0 && initialSelection < pageCount) {
            updateItemImage((ImageView) getChildAt(initialSelection), true);
        }
    }

    /**
     * The tag is the child count before the add, so after setup's removeAllViews the dots get tags
     * 0, 1, 2… matching their child positions.
     */
    public void addItem() {
        int count = getChildCount();
        ImageView item = (ImageView) inflater.inflate(R.layout.screen_indicator_item, this, false);
        updateItemImage(item, false);
        item.setTag(count);
        item.setOnClickListener(this);
        this.addView(item);
    }

    /**
     * A non-null drawable wins; otherwise the image state is replaced (merge false), so the
     * layout's state-list drawable shows its active or enabled frame.
     */
    private void updateItemImage(ImageView item, boolean active) {
        if (active) {
            if (activeDrawable != null) {
                item.setImageDrawable(activeDrawable);
            } else {
                item.setImageState(new int[]{android.R.attr.state_active}, false);
            }
        } else {
            if (inactiveDrawable != null) {
                item.setImageDrawable(inactiveDrawable);
            } else {
                item.setImageState(new int[]{android.R.attr.state_enabled}, false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The listener is the one passed to setup, so onClick relies on setup having run; clicking
        // the already selected dot does nothing.
        int pageIndex = (Integer) v.getTag();
        if (selectedIndex != pageIndex) {
            this.listener.onPageSelected(pageIndex);
        }
    }

    public void selectPage(int pageIndex) {
        int childCount = getChildCount();
        // Out-of-range pages are ignored, so the dots keep their old look.
        if (pageIndex < 0 || pageIndex >= childCount) {
            return;
        }
        // If the stored selection is invalid, as after setup(3, -1, l), even selectPage(0)
        // redraws, because no dot is lit yet.
        if (selectedIndex >= 0 && selectedIndex < childCount) {
            if (selectedIndex != pageIndex) {
                showSelection(pageIndex);
            }
        } else {
            showSelection(pageIndex);
        }
    }

    private void showSelection(int pageIndex) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            ImageView item = (ImageView) getChildAt(i);
            // Stops any running animation so it cannot override the new image.
            item.clearAnimation();
            updateItemImage(item, i == pageIndex);
        }
        selectedIndex = pageIndex;
        invalidate();
    }
}
