package unnamed;

import net.renrira.launcher.theme.ic.ThemesActivity;

/** Moves the slide view to a tapped dot; the slide listener then moves the dots. */
public class SlideCallback implements PageSelectListener {
    private ThemesActivity activity;

    public SlideCallback(ThemesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int pageIndex) {
        activity.views.slideView.snapToSlide(pageIndex);
    }
}
