package cn.melvotra.td.utils.callback;

/**
 * onReady is called on CreateRoomThread's worker thread, and only after the room is configured.
 */
public interface RoomReadyListener {
	public void onReady();
}
