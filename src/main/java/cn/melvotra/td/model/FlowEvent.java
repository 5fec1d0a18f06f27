/*
 * Plain bean for one entry of a flow's log, with five string fields, each with a getter and a
 * setter. Nothing is validated or converted, so a caller that reads an unset field gets null.
 */
package cn.melvotra.td.model;

/**
 * One event of a flow's log. Every field starts null, and the setters store values as given
 * without checks.
 */
public class FlowEvent {
	/**
	 * Kept as text, so ordering events by time is left to the caller.
	 */
	private String eventTime;
	private String flowId;
	private String event;
	private String initiator;
	private String sendee;

	public String getFlowId() {
		return flowId;
	}

	public void setFlowId(String flowId) {
		this.flowId = flowId;
	}

	public String getEventTime() {
		return eventTime;
	}

	public void setEventTime(String eventTime) {
		this.eventTime = eventTime;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public String getInitiator() {
		return initiator;
	}

	public void setInitiator(String initiator) {
		this.initiator = initiator;
	}

	public String getSendee() {
		return sendee;
	}

	public void setSendee(String sendee) {
		this.sendee = sendee;
	}

}
