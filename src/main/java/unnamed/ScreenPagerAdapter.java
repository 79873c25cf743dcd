/*
 * Supplies the six pages of a fragment pager. Each position from 0 to 5 maps to a freshly built
 * grid or item fragment, and the pager's page count comes from pageCount.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public final class ScreenPagerAdapter extends FragmentPagerAdapter {
    /**
     * Must equal the number of switch cases in getItem, because any position outside 0 to 5 yields
     * null.
     */
    private static int pageCount = 6;

    public ScreenPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public final Fragment getItem(int position) {
        switch (position) {
            case 0:
                return CollageGridFragment.newInstance("Page # 1");
            case 1:
                return CollageItemFragment.newInstance("Page # 2");
            case 2:
                return LayoutItemFragment.newInstance("Page # 3");
            case 3:
                return EditGridFragment.newInstance("Page # 3");
            case 4:
                return PhotoGridFragment.newInstance("Page # 3");
            case 5:
                return GalleryItemFragment.newInstance("Page # 3");
            default:
                return null;
        }
    }


    @Override
    public final int getCount() {
        return pageCount;
    }

    // Returns the page title
    @Override
    public final CharSequence getPageTitle(int position) {
        // Titles are zero-based, so position 0 gives "Page 0".
        return "Page " + position;
    }
}
