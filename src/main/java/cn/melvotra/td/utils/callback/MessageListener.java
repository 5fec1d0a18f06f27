/*
 * Callback given a room code and message text once RejoinRoomThread has joined.
 */
package cn.melvotra.td.utils.callback;

public interface MessageListener {
	public void onResult(int roomCode, String resp);
}
