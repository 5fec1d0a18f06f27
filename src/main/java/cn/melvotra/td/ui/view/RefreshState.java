/*
 * The three pull-to-refresh states; RefreshHandler returns a list to Pull_Down.
 */
package cn.melvotra.td.ui.view;

public enum RefreshState {
	Pull_Down,
	Release_Refresh,
	Refreshing,
}
