/*
 * A Fragment whose view is a bare ViewPager made in onCreateView; setPages needs that pager, since
 * it sets the adapter on it. When looping, callers pass views that already have the wrapper pages,
 * while banners stays the plain list, and tap indexes are mapped back to it. Auto-play reposts one
 * Runnable on a Handler until it is switched off or the view is destroyed.
 */
package cn.melvotra.td.ui.view.viewpager;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.melvotra.td.model.BannerPage;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner of pages that turns by itself. With looping on, the pages come wrapped as
 * [last, 1..n, first]: reaching a wrapper jumps to the real page it copies.
 */
public class CycleViewPager extends Fragment implements ViewPager.OnPageChangeListener {
	private ViewPager pager;
	private List<View> pages = new ArrayList<View>();
	private List<BannerPage> banners = new ArrayList<BannerPage>();
	private PageChangeListener listener;
	private boolean loop;
	private boolean autoPlay;
	private int interval = 3000;
	private final Handler handler = new Handler();
	/**
	 * Turns one page with animation and reposts itself; the chain stops once autoPlay is off or
	 * there are fewer than two pages.
	 */
	private final Runnable turn = new Runnable() {
		@Override
		public void run() {
			if (pager != null && pages.size() > 1 && autoPlay) {
				// The modulo sends the last index back to 0; with looping on,
				// onPageScrollStateChanged then moves a wrapper page to the real one.
				pager.setCurrentItem((pager.getCurrentItem() + 1) % pages.size(), true);
				handler.postDelayed(this, interval);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		pager = new ViewPager(getActivity());
		pager.setOnPageChangeListener(this);
		return pager;
	}

	public void setLoopEnabled(boolean loop) {
		this.loop = loop;
	}

	public void setPages(List<View> views, List<BannerPage> banners, PageChangeListener listener) {
		this.pages = views;
		this.banners = banners;
		this.listener = listener;
		for (int i = 0; i < views.size(); i++) {
			final int index = i;
			views.get(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (CycleViewPager.this.listener != null) {
						// Maps the page index back to banners: with n = 3 and pages [last, 1, 2,
						// 3, first], index 0 gives (-1 + 3) % 3 = 2 and index 4 gives 3 % 3 = 0.
						int real = loop ? index - 1 : index;
						real = (real + CycleViewPager.this.banners.size()) % CycleViewPager.this.banners.size();
						CycleViewPager.this.listener.onItemClick(CycleViewPager.this.banners.get(real), index, v);
					}
				}
			});
		}
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setCurrentItem(loop && views.size() > 1 ? 1 : 0);
	}

	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
		// Removing the old Runnable first leaves only one pending, so repeated calls do not speed
		// up the turning.
		handler.removeCallbacks(turn);
		if (autoPlay) {
			handler.postDelayed(turn, interval);
		}
	}

	public void setAutoPlayInterval(int interval) {
		this.interval = interval;
		setAutoPlay(autoPlay);
	}

	/** True while the banner is on screen. */
	public boolean isDisplayed() {
		return pager != null && pager.isShown();
	}

	@Override
	public void onDestroyView() {
		// Stops the reposting so the Runnable does not keep turning a pager whose view is gone.
		handler.removeCallbacks(turn);
		super.onDestroyView();
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// At rest on a wrapper page, move to the real page it copies.
		if (state == ViewPager.SCROLL_STATE_IDLE && loop && pages.size() > 2) {
			int current = pager.getCurrentItem();
			// Jumps without animation so the swap goes unseen: page 0 copies the last real page,
			// which sits at size - 2, and the last page copies the first, at 1.
			if (current == 0) {
				pager.setCurrentItem(pages.size() - 2, false);
			} else if (current == pages.size() - 1) {
				pager.setCurrentItem(1, false);
			}
		}
	}
}
