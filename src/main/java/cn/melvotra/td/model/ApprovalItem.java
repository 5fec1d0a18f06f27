/*
 * Holds one approval entry as plain string fields plus a selection flag, and is marked
 * Serializable. The two constructors fill different subsets of fields. The ten-argument one sets
 * the approver, attendance and extra-info fields, and the fifteen-argument one sets the grade,
 * salary, date, status and approval-time fields. Any field a constructor skips stays null until
 * its setter runs. The comment accessors read and write the same field as the reject reason, so an
 * item built with a reject reason reports it through getComment.
 */
package cn.melvotra.td.model;

import java.io.Serializable;

public class ApprovalItem implements Serializable{
	/**
	 * Starts false on every constructor; only setSelected changes it.
	 */
	private boolean selected = false;
	private String userCode;//审批人编号
	private String userName;//审批人名称
	private String position;//审批人职位名称
	private String rejectReason;//审批意见
	private String department;// 单位
	private String approverName;//审批人名称
	private String shiftType;//班组
	private String attendanceNote;//打卡记录
	private String extraInfo;//其他额外信息
	private String fullName;
	public ApprovalItem(){}
	
	/**
	 * Argument order differs from field order: the second argument goes to position and the third
	 * to userName. For example, new ApprovalItem("u1", "P", "N", ...) gives position "P" and
	 * userName "N". Level, salary, the dates, status, remark and approvalDate stay null.
	 */
	public ApprovalItem(String userCode, String position, String userName,
			String rejectReason, String department, String approverName,
			String shiftType, String attendanceNote, String extraInfo,
			String fullName) {
		super();
		this.userCode = userCode;
		this.userName = userName;
		this.position = position;
		this.rejectReason = rejectReason;
		this.department = department;
		this.approverName = approverName;
		this.shiftType = shiftType;
		this.extraInfo = extraInfo;
		this.attendanceNote = attendanceNote;
		this.fullName = fullName;
	}

	/**
	 * Here the third argument is position, unlike the ten-argument constructor. shiftType,
	 * attendanceNote, extraInfo and fullName stay null. This is the only code shown that assigns
	 * approvalDate, since that field has no setter.
	 */
	public ApprovalItem(String userCode, String userName, String position,
			String department, String level, String levelAdjustment,
			String salary, String entryDate,String endDate, String startDate,
			String status, String remark, String rejectReason,
			String approverName, String approvalDate) {
		super();
		this.userCode = userCode;
		this.userName = userName;
		this.position = position;
		this.department = department;
		this.level = level;
		this.levelAdjustment = levelAdjustment;
		this.salary = salary;
		this.entryDate = entryDate;
		this.endDate = endDate;
		this.startDate = startDate;
		this.status = status;
		this.remark = remark;
		this.rejectReason = rejectReason;
		this.approverName = approverName;
		this.approvalDate = approvalDate;
	}
	public String getFullName() {
		return fullName;
	}
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	public String getUserCode() {
		return userCode;
	}
	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getPosition() {
		return position;
	}
	public void setPosition(String position) {
		this.position = position;
	}
	private String endDate;// 结束日期
	private String startDate;// 开始日期
	private String status;// 状态
	private String remark;// 备注
	/**
	 * Only the fifteen-argument constructor writes this field; later changes are not possible
	 * through the accessors.
	 */
	private String approvalDate;//审批时间
	private String level;//级别
	public String getDepartment() {
		return department;
	}
	public void setDepartment(String department) {
		this.department = department;
	}
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public String getLevelAdjustment() {
		return levelAdjustment;
	}
	public void setLevelAdjustment(String levelAdjustment) {
		this.levelAdjustment = levelAdjustment;
	}
	public String getSalary() {
		return salary;
	}
	public void setSalary(String salary) {
		this.salary = salary;
	}
	public String getEntryDate() {
		return entryDate;
	}
	public void setEntryDate(String entryDate) {
		this.entryDate = entryDate;
	}
	private String levelAdjustment;//调后级别
	private String salary;//调后薪资
	private String entryDate;//入职日期
	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getApproverName() {
		return approverName;
	}
	public void setApproverName(String approverName) {
		this.approverName = approverName;
	}
	public String getApprovalDate() {
		return approvalDate;
	}

	/**
	 * Writes the reject-reason field, so setComment and the constructors' rejectReason argument
	 * overwrite each other, and whichever runs last wins.
	 */
	public void setComment(String comment) {
		this.rejectReason = comment;
	}
	public String getComment() {
		return rejectReason;
	}
	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}
	public String getExtraInfo() {
		return extraInfo;
	}
	public String getAttendanceNote() {
		return attendanceNote;
	}
	public void setAttendanceNote(String attendanceNote) {
		this.attendanceNote = attendanceNote;
	}

	// Profile edits not yet confirmed by the server (BaseApplication.currentUser); resent by
	// service/NetworkChangeReceiver when the network returns.
	private String accountName;// nickname
	private String contactPhone;// phone number
	private String sex;// "1"/"0"
	public String getStartDate() {
		return startDate;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public String getAccountName() {
		return accountName;
	}
	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}
	public String getContactPhone() {
		return contactPhone;
	}
	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
}
