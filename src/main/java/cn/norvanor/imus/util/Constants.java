/*
 * Defines one sentinel value, -1, in both long and int form.
 */
package cn.norvanor.imus.util;

public class Constants {

	// id 自增长生成时传递的参数
	public final static long AUTO_GENERATE_ID_LONG = -1L;
	public final static int AUTO_GENERATE_ID_INT = -1;

}
