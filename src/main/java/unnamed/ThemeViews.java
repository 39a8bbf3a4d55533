/*
 * Looks up the preview screen's views once. It registers the activity as the slide listener and as
 * the click handler for the apply and remove buttons.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import net.renrira.launcher.theme.ic.MySlideView2;
import net.renrira.launcher.theme.ic.ScreenIndicator;
import net.renrira.launcher.theme.ic.ThemesActivity;
import net.renrira.launcher.theme.ptDreamWorldmenghuanshijie.R;

/** The views of theme_preview, wired to the activity. */
public class ThemeViews {
    public TextView titleView;
    public TextView infoView;
    public MySlideView2 slideView;
    public ScreenIndicator indicator;
    public View container;

    /**
     * The activity's layout must already be set; otherwise the lookups return null and
     * setSlideListener throws.
     */
    public ThemeViews(ThemesActivity activity) {
        titleView = (TextView) activity.findViewById(R.id.theme_title);
        infoView = (TextView) activity.findViewById(R.id.theme_info);
        slideView = (MySlideView2) activity.findViewById(R.id.theme_slides);
        indicator = (ScreenIndicator) activity.findViewById(R.id.theme_indicator);
        container = activity.findViewById(R.id.theme_container);
        slideView.setSlideListener(activity);
        activity.findViewById(R.id.theme_apply_single).setOnClickListener(activity);
        activity.findViewById(R.id.theme_remove).setOnClickListener(activity);
    }
}
