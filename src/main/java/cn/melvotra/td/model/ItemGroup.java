package cn.melvotra.td.model;

import java.util.List;

/**
 * A named group of items. The list is raw-typed and kept by reference, so later changes to the
 * passed list show up here.
 */
public class ItemGroup {
	private String name;
	private String code;
	private String remark;
	private List items;

	public String getName() {
		return name;
	}

	public void setItems(List info) {
		items = info;
	}

	public void setName(String name2) {
		name = name2;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public List getItems() {
		return items;
	}

}
