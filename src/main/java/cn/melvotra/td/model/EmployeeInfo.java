package cn.melvotra.td.model;

/**
 * Holds one employee's fields. Every field starts null, and the setters store values as given
 * without checks.
 */
public class EmployeeInfo {
	private String code; // 工号
	private String name; // 姓名
	private String phone; // 联系方式
	private String department; // 单位
	private String position; // 职位

	public String getName() {
		return name;
	}

	public void setName(String iname) {
		name = iname;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

}
