package torveza.isock.animalsoundsforkids;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pages of LearningPictures: page 0 is the grid and page p is animal p-1. The activity paints the
 * picture, grid and labels itself, so each page is a plain screen-sized view.
 */
public class CustomPagerAdapter extends PagerAdapter {

	// The grid page plus one page per animal.
	static final int PAGE_COUNT = 36;

	Context mContext;
	int sw, sh;

	public CustomPagerAdapter(Context context, int sw, int sh, float fx, float fy) {
		mContext = context;
		this.sw = sw;
		this.sh = sh;
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = new View(mContext);
		container.addView(page, new ViewGroup.LayoutParams(sw, sh));
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
