/*
 * Plain record of a work-order row with public string fields, a few of which also have getters and
 * setters. Callers may use the fields directly or the accessors; both reach the same storage. The
 * three constructors set no fields, five fields, or twenty fields, leaving the rest null apart
 * from enabled.
 */
package cn.melvotra.td.model;

public class WorkOrder {
	
	 public String code;       // 流程编号
	 public String name;       // 员工姓名
	 public String dept;       // 部门
	 public String station;    // 工艺站位
	 public String shift;      // 班次
	 public String startTime;  // 开始时间
	 public String endTime;    // 结束时间
	 public String status;     // 状态
	 public String remark;     // 备注
	 public String operator;   // 操作人
	 public String createTime; // 创建时间
	 public String updateTime; // 更新时间
	 public String approver;   // 审批人
	 public String approveTime;// 审批通过时间
	 public String note;       // 审批意见
	 public String attachment; // 附件
	 public String category;   // 分类
	 public String reason;     // 原因
	 /**
	  * Defaults to "1" with the no-argument and five-argument constructors. The twenty-argument
	  * one overwrites it, even with null.
	  */
	 public String enabled = "1";  // 是否启用
	 public String extra;      // 其他扩展信息
	 /**
	  * No constructor sets the three tag fields. They are assigned only directly or, for the first
	  * two, through their setters.
	  */
	 public String tagOne;
	 public String tagTwo;
	 public String tagThree;

	public WorkOrder() {
		super();
	}

	
	/**
	 * Sets only these five fields; code, name, dept and the rest stay null.
	 */
	public WorkOrder(String startTime, String status, String remark, String operator, String category) {
		super();
		this.startTime = startTime;
		this.status = status;
		this.remark = remark;
		this.operator = operator;
		this.category = category;
	}
	
	
	/**
	 * Argument order follows the field declarations from code through extra and skips the three
	 * tag fields.
	 */
	public WorkOrder(String code, String name, String dept, String station, String shift, String startTime,
			String endTime, String status, String remark, String operator, String createTime, String updateTime,
			String approver, String approveTime, String note, String attachment, String category, String reason,
			String enabled, String extra) {
		super();
		this.code = code;
		this.name = name;
		this.dept = dept;
		this.station = station;
		this.shift = shift;
		this.startTime = startTime;
		this.endTime = endTime;
		this.status = status;
		this.remark = remark;
		this.operator = operator;
		this.createTime = createTime;
		this.updateTime = updateTime;
		this.approver = approver;
		this.approveTime = approveTime;
		this.note = note;
		this.attachment = attachment;
		this.category = category;
		this.reason = reason;
		this.enabled = enabled;
		this.extra = extra;
	}

	public String getName() {
		return name;
	}

	public void setDept(String dept) {
		this.dept = dept;
	}

	public String getDept() {
		return dept;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	
	public String getStatus() {
		return status;
	}


	public void setReason(String reason) {
		this.reason = reason;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	
	public String getReason() {
		return reason;
	}
	
	public void setEnabled(String enabled) {
		this.enabled = enabled;
	}


	public String getExtra() {
		return extra;
	}


	public void setTagOne(String tagOne) {
		this.tagOne = tagOne;
	}


	public void setTagTwo(String tagTwo) {
		this.tagTwo = tagTwo;
	}

}
