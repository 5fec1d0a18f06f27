package cn.melvotra.td.ui;

class ApproveListPageChangeListener implements android.support.v4.view.ca {
	
	final ProcessApproveListActivity approveListActivity;
	ApproveListPageChangeListener(ProcessApproveListActivity approveListActivity) {
		this.approveListActivity = approveListActivity;
	}
	
		@Override
		public void b(int state) {
			
		}

		@Override
		public void a(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void a(int position) {
			// Only this callback acts: it highlights the tab at the given position. The other two
			// callbacks do nothing.
			approveListActivity.highlightTab(position);
			
		}
}
