package cn.melvotra.td.ui.view;

/**
 * 事件接口
 *
 */
public interface ActionCallback {
	/**
	 * 触发
	 */
	void onTriggered();
}
