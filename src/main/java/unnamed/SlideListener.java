/*
 * Receives the settled slide from MySlideView2.snapToSlide, first as selected and then as
 * scrolled.
 */
package unnamed;

import net.renrira.launcher.theme.ic.MySlideView2;

public interface SlideListener {
    void onSlideSelected(MySlideView2 view, int index);

    void onSlideScrolled(MySlideView2 view, int offset, int selectedIndex);
}
