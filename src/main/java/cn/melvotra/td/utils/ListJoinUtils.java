/*
 * Joins the position of each ApprovalItem in a list with "、" and adds no trailing separator. An
 * empty list gives "", and any other element type throws ClassCastException.
 */
package cn.melvotra.td.utils;

import cn.melvotra.td.model.ApprovalItem;

import java.util.List;

public class ListJoinUtils {
	
	/**
	 * 将List 用、连接起来
	 * @param list ApprovalItem 列表
	 * @return 连接后的字符串
	 */
	public static String joinNames(List list) {
		
		StringBuffer sb  = new StringBuffer();
		for (int i = 0 ; i <list.size() ;i++) {
			if (i == list.size() - 1) {
				sb.append(((ApprovalItem)list.get(i)).getPosition());
			}else{
				sb.append(((ApprovalItem)list.get(i)).getPosition()+"、");
			}
		}
		return sb.toString();
	}
}
