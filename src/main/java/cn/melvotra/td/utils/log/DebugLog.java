package cn.melvotra.td.utils.log;

/**
 * 用于调试用的输出
 * 
 * 
 */
public class DebugLog {
	public static boolean enabled = true;

	public static void print(String str) {
		if (enabled)
			System.out.println(str);
	}
}
