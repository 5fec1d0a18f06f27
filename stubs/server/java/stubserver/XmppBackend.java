/*
 * Stand-in for the company server (not the real one): what the XMPP side of the
 * stand-in asks of the HTTP side's state. Store implements it; XmppServer calls it.
 */
package stubserver;

import java.util.Collection;

import org.json.JSONObject;

public interface XmppBackend {

	/** user = userId; password must be that user's current HTTP sessionId. */
	boolean checkLogin(String userId, String password);

	/** Member userIds of a room, as createChatUserRel/deleteChatUserRel left them (empty when none). */
	Collection<String> roomMembers(String roomName);

	/** A multi-user room was created over XMPP by ownerId. */
	void roomCreated(String roomName, String ownerId);

	/** The room's subject was changed ("0" single chat, "1" group). */
	void roomSubject(String roomName, String subject);

	/** A groupchat message was relayed; body already holds serverTime. Record it as room history. */
	void roomMessage(String roomName, String senderId, JSONObject body);
}
