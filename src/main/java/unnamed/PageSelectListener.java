/*
 * Callback for a page index the user picked, such as a tapped dot.
 */
package unnamed;

public interface PageSelectListener {
    void onPageSelected(int pageIndex);
}
