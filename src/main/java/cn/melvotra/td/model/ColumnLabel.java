/*
 * Label and value pair for a table column. setLabel turns a known field key into its Chinese
 * caption before storing it, and setValue stores the value unchanged.
 */
package cn.melvotra.td.model;

import android.text.TextUtils;

public class ColumnLabel {
	private String label, value;

	/**
	 * Matching is exact and case-sensitive, so "leaveTime" matches but "LeaveTime" passes through
	 * unchanged. Any key not listed is returned as is, and a null or empty key gives an empty
	 * string. Example: "Overtime" becomes "加班时长".
	 */
	private String translateKey(String key) {
		if (!TextUtils.isEmpty(key)) {
			if (key.equals("StartTime")) {
				return "开始时间";
			} else if (key.equals("EndTime")) {
				return "结束时间";
			} else if (key.equals("LeaveDay")) {
				return "请假天数";
			} else if (key.equals("NoClockTime")) {
				return "未打卡时间";
			} else if (key.equals("ChineseName")) {
				return "姓名";
			} else if (key.equals("ExistLeve")) {
				return "现有级别";
			} else if (key.equals("LevelAdjustment")) {
				return "调后级别";
			} else if (key.equals("Position")) {
				return "职位";
			} else if (key.equals("EntryTime")) {
				return "入职时间";
			} else if (key.equals("PositiveTime")) {
				return "转正时间";
			} else if (key.equals("PersonInfo")) {
				return "人员信息";
			} else if (key.equals("Sex")) {
				return "性别";
			} else if (key.equals("Salary")) {
				return "调后薪资";
			} else if (key.equals("EntryDate")) {
				return "入职日期";
			} else if (key.equals("Overtime")) {
				return "加班时长";
			} else if (key.equals("Material")) {
				return "物资名称";
			} else if (key.equals("MaterialNum")) {
				return "物资数量";
			} else if (key.equals("MaterialPrice")) {
				return "价格";
			} else if (key.equals("DeliveryDate")) {
				return "交付日期";
			} else if (key.equals("ProjectTitle")) {
				return "项目名称";
			} else if (key.equals("ReimbursementDate")) {
				return "报销日期";
			} else if (key.equals("ReimbursementAmount")) {
				return "报销金额";
			} else if (key.equals("leaveTime")) {
				return "离职时间";
			} else {
				return key;
			}
		} else {
			return "";
		}
	}

	public String getLabel() {
		return label;
	}

	/**
	 * The raw key is not kept; getLabel only returns the translated caption.
	 */
	public void setLabel(String label2) {
		label = translateKey(label2);
	}

	public String getValue() {
		return value;
	}

	public void setValue(String v) {
		value = v;
	}

}
