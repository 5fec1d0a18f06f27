/*
 * Approval record that fills the OfficeItem getters from its own fields and from an attached list
 * of ApprovalItem entries. Most getters return a field set by a setter or by the
 * seventeen-argument constructor. The displayed title and the comment-or-applicant text are
 * instead derived at call time from the item list, the priority code and the current user id read
 * from UserSessionApplication.appInstance. So setItems and setPriority must run before those
 * getters are called on a record with items. When two items are present, the session instance must
 * also already exist.
 */
package cn.melvotra.td.model;

import java.util.ArrayList;
import java.util.List;

import cn.melvotra.td.application.UserSessionApplication;
import cn.melvotra.td.office.OfficeItem;

public class ApprovalRecord extends OfficeItem {
	private int rank;
	private String title;// 名称
	private String ownerName;// 发起人姓名
	private String ownerId;// 发起人工号
	private String ownerPhone;// 发起人联系方式
	private String ownerEmail;// 发起人邮箱地址
	private String createdBy;// 创建时间
	private String deadline;// 截止时间
	private String formCode;// 编号
	private String applicantName;// 申请人姓名
	private String stage;// 阶段
	private String department;// 所属部门
	private String priority;// 紧急程度
	private String statusText;// 状态文字
	private String startDate;// 开始日期
	private String endDate;// 结束日期
	private String status;// 状态
	private String category;// 类别
	private String amount;// 金额
	private String remark;// 备注
	private String attachments;// 附件
	private String comment;// 评论
	private String version;// 版本
	private String serial;// 序号
	private String flagNote;// 标注
	
	public  ApprovalRecord(){
		
	}

	/**
	 * ownerName, ownerId, the owner contact fields, createdBy, deadline and title are not set here
	 * and stay null, with rank 0, until their setters run.
	 */
	public ApprovalRecord(String formCode, String applicantName, String stage,
			String department, String priority, String statusText,
			String status, String category, String startDate, String endDate,
			String amount, String remark, String attachments, String comment,
			String version, String serial, String flagNote) {
		super();
		this.formCode = formCode;
		this.applicantName = applicantName;
		this.stage = stage;
		this.department = department;
		this.priority = priority;
		this.statusText = statusText;
		this.status = status;
		this.category = category;
		this.startDate = startDate;
		this.endDate = endDate;
		this.amount = amount;
		this.remark = remark;
		this.attachments = attachments;
		this.comment = comment;
		this.version = version;
		this.serial = serial;
		this.flagNote = flagNote;
	}

	@Override
	public String getTitle() {
		// The displayed title comes from the items and priority, not from the title field.
		return getPositionOrCode();
	}

	@Override
	public String getSenderName() {
		// Returns the value given to setTitle, which getTitle never reads.
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	@Override
	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	@Override
	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;

	}

	@Override
	public String getAmount() {
		return amount;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;

	}

	@Override
	public String getCreatedBy() {
		return createdBy;
	}

	public void setAmount(String amount) {
		this.amount = amount;

	}

	@Override
	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;

	}

	@Override
	public String getStage() {
		return stage;
	}

	public void setStage(String stage) {
		this.stage = stage;

	}

	@Override
	public String getSerial() {
		return serial;
	}

	public void setDeadline(String deadline) {
		this.deadline = deadline;

	}

	@Override
	public String getDeadline() {
		return deadline;
	}

	public void setCategory(String category) {
		this.category = category;

	}

	@Override
	public String getCategory() {
		return category;
	}

	public void setStatus(String status) {
		this.status = status;

	}

	@Override
	public String getOwnerName() {
		return ownerName;
	}

	@Override
	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;

	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;

	}

	/**
	 * priority 为 "1" 时：两个审批项返回非当前用户那一项的职位，只有一个审批项返回它的职位；
	 * 其余情况返回编号
	 */
	@Override
	public String getPositionOrCode() {
		// Priority is only read once the list is non-empty, so an empty list returns formCode even
		// with a null priority. A non-empty list with a null priority throws NullPointerException.
		// Example: current user "A", items with user codes "A" and "B", priority "1": the loop
		// skips index 0 and returns the position of index 1.
		if (items.size() == 2 && priority.equals("1")) {
			// If both items carry the current user's id, the loop finds nothing and control
			// falls through to return formCode.
			for (int i = 0; i < 2; i++) {
				// Each item must be an ApprovalItem with a non-null userCode, or the cast or the
				// equals call throws.
				if (!((ApprovalItem) items.get(i)).getUserCode()
						.equals(UserSessionApplication.appInstance.getCurrentUserId())) {
					return ((ApprovalItem) items.get(i)).getPosition();
				}
			}

		} else if (items.size() == 1 && priority.equals("1")) {
			return ((ApprovalItem) items.get(0)).getPosition();

		} else if (items.size() > 2 && priority.equals("1")) {
			return formCode;

		} else if (items.size() > 0 && priority.equals("2")) {
			return formCode;

		}
		return formCode;

	}

	/**
	 * 两个审批项时返回非当前用户那一项的审批意见，只有一个审批项时返回它的审批意见；
	 * 其余情况返回申请人姓名
	 */
	@Override
	public String getCommentOrApplicant() {
		// Priority is never consulted here. Example: a single item whose comment is "ok" returns
		// "ok" for any user, and an empty list returns applicantName.
		if (items.size() == 2) {
			// If both items carry the current user's id, control falls through to the
			// applicant name.
			for (int i = 0; i < 2; i++) {
				if (!((ApprovalItem) items.get(i)).getUserCode()
						.equals(UserSessionApplication.appInstance.getCurrentUserId())) {
					return ((ApprovalItem) items.get(i)).getComment();
				}
			}

		} else if (items.size() == 1) {
			return ((ApprovalItem) items.get(0)).getComment();
		} else if (items.size() > 2) {
			return applicantName;
		}
		return applicantName;

	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;

	}

	@Override
	public String getStatus() {
		return status;
	}

	@Override
	public String getFlagNote() {
		return flagNote;
	}

	public void setVersion(String version) {
		this.version = version;

	}

	@Override
	public String getVersion() {
		return version;
	}

	public void setAttachments(String attachments) {
		this.attachments = attachments;

	}

	@Override
	public String getComment() {
		return comment;
	}

	public void setOwnerPhone(String ownerPhone) {
		this.ownerPhone = ownerPhone;

	}

	@Override
	public String getAttachments() {
		return attachments;
	}

	public void setComment(String comment) {
		this.comment = comment;

	}

	@Override
	public String getStartDate() {
		return startDate;
	}

	@Override
	public String getStatusText() {
		return statusText;
	}

	@Override
	public String getPriority() {
		return priority;
	}

	public void setOwnerEmail(String ownerEmail) {
		this.ownerEmail = ownerEmail;

	}

	@Override
	public String getOwnerPhone() {
		return ownerPhone;
	}

	@Override
	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;

	}

	@Override
	public String getOwnerEmail() {
		return ownerEmail;
	}

	public void setFormCode(String formCode) {
		this.formCode = formCode;

	}

	public void setPriority(String priority) {
		this.priority = priority;

	}

	/**
	 * Raw list whose elements the two derived getters cast to ApprovalItem. It starts empty, so
	 * those getters return formCode or applicantName before setItems runs.
	 */
	private List items = new ArrayList();

	/**
	 * Keeps the given list itself rather than a copy, so later changes to it show up in the
	 * derived getters. Passing null makes those getters throw on size().
	 */
	public void setItems(List items) {
		this.items = items;
	}

}
