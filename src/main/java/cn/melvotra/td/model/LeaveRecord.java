package cn.melvotra.td.model;

/**
 * Holds one leave request. All values, including the times and the day count, are kept as strings
 * and never parsed here.
 */
public class LeaveRecord {
	private String startTime;// 开始时间
	private String endTime;// 结束时间
	private String leaveDay;// 请假天数
	private String reason;// 请假理由
	private String remark;// 备注

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getLeaveDay() {
		return leaveDay;
	}

	public void setLeaveDay(String leaveDay) {
		this.leaveDay = leaveDay;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

}
