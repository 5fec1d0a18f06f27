/*
 * Forwards ViewPager page selection to the approve list activity so its tab highlight follows the
 * pages. Scroll progress and scroll state changes are ignored.
 */
package cn.melvotra.td.ui;

class ApproveListPageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener {
	
	final ProcessApproveListActivity approveListActivity;
	ApproveListPageChangeListener(ProcessApproveListActivity approveListActivity) {
		this.approveListActivity = approveListActivity;
	}
	
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// Called once a page becomes current. The zero-based position goes straight to
			// highlightTab.
			approveListActivity.highlightTab(position);
			
		}
}
