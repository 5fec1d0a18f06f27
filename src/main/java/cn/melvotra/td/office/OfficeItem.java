/*
 * Declares the stored columns of an office-list row as abstract getters, and maps the names
 * callers use onto them with concrete one-line aliases. Each alias only forwards to a column, so
 * several meanings share one column. For example, getType, getMsgType and getItemType all return
 * getPriority, and getFlowId, getProcessCode, getFormCode and getMessage all return getOwnerId.
 * Changing a subclass's column getter therefore changes every alias built on it, and no alias can
 * get its own value without changing this class.
 */
package cn.melvotra.td.office;

/**
 * A row of the office list (a conversation, type "1", or a process, type "2"), as TD_OFFICE
 * holds it. ApprovalRecord keeps the columns under its own field names (see OfficeDao and
 * MessageList); the plain-named getters below read them by their meaning.
 */
public abstract class OfficeItem {

	/**
	 * Subclasses supply only these column getters; every other method below is derived from them.
	 */
	public abstract String getTitle();
	public abstract int getRank();
	public abstract String getRemark();
	public abstract String getAmount();
	public abstract String getCreatedBy();
	public abstract String getEndDate();
	public abstract String getStage();
	public abstract String getSerial();
	public abstract String getDeadline();
	public abstract String getCategory();
	public abstract String getOwnerName();
	public abstract String getOwnerId();
	public abstract String getPositionOrCode();
	public abstract String getCommentOrApplicant();
	public abstract String getStatus();
	public abstract String getFlagNote();
	public abstract String getVersion();
	public abstract String getComment();
	public abstract String getAttachments();
	public abstract String getStartDate();
	public abstract String getStatusText();
	public abstract String getPriority();
	public abstract String getOwnerPhone();
	public abstract String getDepartment();
	public abstract String getOwnerEmail();
	/** The sender of the last message (depPostName). */
	public abstract String getSenderName();

	/** "1" conversation, "2" process. */
	public String getType() { return getPriority(); }
	/**
	 * Same value as getType, so message type and item type can never differ from the row type.
	 */
	public String getMsgType() { return getPriority(); }
	public String getItemType() { return getPriority(); }
	/**
	 * Room id and room name read the same column, so they always agree.
	 */
	public String getRoomId() { return getCategory(); }
	public String getRoomName() { return getCategory(); }
	/** Room title: the partner's name in a freshly parsed single chat, else the description. */
	public String getDescription() { return getPositionOrCode(); }
	/**
	 * Two hops: getName goes through getDescription to getPositionOrCode, so overriding
	 * getDescription also changes the name.
	 */
	public String getName() { return getDescription(); }
	/** Avatar file: the partner's picture in a freshly parsed single chat, else the stored one. */
	public String getAvatar() { return getCommentOrApplicant(); }
	/**
	 * Goes through getAvatar, so overriding getAvatar also changes the icon.
	 */
	public String getIcon() { return getAvatar(); }
	public String getContent() { return getStatus(); }
	/** The displayed (relative) time. */
	public String getTime() { return getDepartment(); }
	/** Last activity in ms. */
	public String getLongTime() { return getStartDate(); }
	/**
	 * State and the new-message flag share the stage column.
	 */
	public String getState() { return getStage(); }
	/** "1" shows the new-message badge. */
	public String getNumberFlag() { return getStage(); }
	public String getUrl() { return getStatusText(); }
	public String getLoginName() { return getEndDate(); }
	public String getUserId() { return getAmount(); }
	public String getRoomNumber() { return getRemark(); }
	/** "0" single chat, "1" group. */
	public String getChatType() { return getAttachments(); }
	public String getOtherUserId() { return getComment(); }
	public String getTimeDate() { return getVersion(); }
	/**
	 * getTimeNow and getLastTime both read getSerial and return the same string.
	 */
	public String getTimeNow() { return getSerial(); }
	public String getLastTime() { return getSerial(); }
	public String getUnreadCount() { return getFlagNote(); }
	/**
	 * The only alias that returns an int, taken from getRank.
	 */
	public int getCanChange() { return getRank(); }
	public String getStemOrChat() { return getDeadline(); }
	/** Process code (the flow id, e.g. "DKYCLC"). */
	public String getFlowId() { return getOwnerId(); }
	public String getProcessCode() { return getOwnerId(); }
	public String getFormCode() { return getOwnerId(); }
	public String getMessage() { return getOwnerId(); }
	public String getFlowVersion() { return getOwnerName(); }
	public String getCaseId() { return getOwnerPhone(); }
	public String getWorkItemId() { return getOwnerEmail(); }
}
