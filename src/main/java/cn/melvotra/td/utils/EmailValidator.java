/*
 * Two unrelated static helpers: a regular-expression e-mail check and a fixed table from process
 * codes to bracketed labels.
 */
package cn.melvotra.td.utils;

import java.util.regex.Pattern;

/**
 * E-mail syntax check for the login form, and the bracketed label of a process code.
 */
public class EmailValidator {

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	public static boolean isValid(String email) {
		return email != null && EMAIL.matcher(email.trim()).matches();
	}

	/**
	 * Turns a process code (a room's avatar field) into its label as DialogUtils.showPeopleDialog
	 * shows it; an unknown code gives "".
	 */
	public static String formatAvatar(String code) {
		if (code.equals("DKYCLC")) {
			return "[考勤]";
		} else if (code.equals("CGLC")) {
			return "[采购]";
		} else if (code.equals("BXSPLC")) {
			return "[报销]";
		} else if (code.equals("RZLC")) {
			return "[入职]";
		} else if (code.equals("SYQZZLC")) {
			return "[转正]";
		} else if (code.equals("GWJBTZLC")) {
			return "[岗位]";
		}
		return "";
	}
}
