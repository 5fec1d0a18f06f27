/*
 * Response codes that the server puts in the rspCode field, with readable messages for some of
 * them. RequestCallback compares rspCode with these strings to choose between success, forced
 * offline and error; the fields are not final, so any code can reassign them.
 */
package cn.melvotra.td.net;

public class ResponseCodes {
	/**
	 * Only an rspCode equal to this string counts as success; any other code, except B0012,
	 * reaches onFailure.
	 */
	public static String CODE_SUCCESS = "A0000";
	public static String MESSAGE_SUCCESS = "成功";
	public static String CODE_PARAM_MISSING = "A0001";
	public static String MESSAGE_PARAM_MISSING = "通用参数缺少必要参数，如service,version等";
	public static String CODE_SIGN_INVALID = "A0002";
	public static String MESSAGE_SIGN_INVALID = "签名不正确";
	public static String CODE_DATA_INVALID = "A0003";
	public static String MESSAGE_DATA_INVALID = "data业务数据格式不正确或转换失败";
	public static String CODE_NO_SERVICE = "A0004";
	public static String MESSAGE_NO_SERVICE = "不存在对应的service";
	public static String CODE_VERSION_MISSING = "A0005";
	public static String MESSAGE_VERSION_MISSING = "service接口版本未找到";

	public static String CODE_UNKNOWN = "Z9999";
	public static String MESSAGE_UNKNOWN_ERROR = "未知系统异常";

	/**
	 * RequestHandler tests this and the B codes below, but each match still leads to the same
	 * onFailure call.
	 */
	public static String CODE_DUPLICATE = "D0003";

	public static String CODE_B0001 = "B0001";
	public static String CODE_B0010 = "B0010";
	/**
	 * RequestCallback shows the forced-offline dialog for this code and tells the listener
	 * nothing.
	 */
	public static String CODE_B0012 = "B0012";
	public static String CODE_B0009 = "B0009";
}
