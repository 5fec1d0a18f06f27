/*
 * Bean for a submitted form: three string fields with getter and setter pairs, and one list of
 * items. Nothing is validated or converted, so unset fields read as null.
 */
package cn.melvotra.td.model;

import java.util.List;

/**
 * One submitted form and its fields. The list is raw-typed and kept by reference, so later
 * changes to the passed list show up here.
 */
public class FormRecord {
	private String submitTime;
	private String flowTableType;
	private String createUser;
	private List items;

	public String getSubmitTime() {
		return submitTime;
	}

	public void setItems(List info) {
		items = info;
	}

	public void setSubmitTime(String submitTime) {
		this.submitTime = submitTime;
	}

	public String getFlowTableType() {
		return flowTableType;
	}

	public void setFlowTableType(String flowTableType) {
		this.flowTableType = flowTableType;
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	/**
	 * Returns the raw list, so callers must cast its elements themselves.
	 */
	public List getItems() {
		return items;
	}

}
