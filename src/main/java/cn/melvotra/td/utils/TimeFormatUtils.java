/*
 * Helpers for "yyyy-MM-dd HH:mm:ss" time strings: the gap between two of them, the current time,
 * and a relative label. The label is a time of day, yesterday, a weekday or a date, built from
 * string resources on the shared application object.
 */
package cn.melvotra.td.utils;

import android.text.TextUtils;

import cn.melvotra.td.R;
import cn.melvotra.td.application.BaseApplication;
import cn.melvotra.td.utils.log.DebugLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeFormatUtils {
	// 计算两时间间的毫秒数
	public static long getMillisBetween(String time1, String time2) {

		// Returned unchanged when either string fails to parse; otherwise the result is time2
		// minus time1, which is negative when time2 is earlier.
		long mil = 10000000L;
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date d1 = df.parse(time1);
			Date d2 = df.parse(time2);
			mil = d2.getTime() - d1.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return mil;
	}

	// 获取当前时间
	public static String getNowDateTime() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = format
				.format(new java.sql.Date(System.currentTimeMillis()));
		DebugLog.print("当前时间为:" + time);
		return time;

	}
	private static String getStringRes(int IresId){
		return BaseApplication.app.getApplicationContext().getResources().getString(IresId);
	}
	public static String formatRelativeTime(String timeStr,boolean showDetails) {
		String relativeTime = "";
		if (TextUtils.isEmpty(timeStr)) {
			DebugLog.print("时间为空");
			return relativeTime;
		}
		// Neither set call clears the millisecond field, and both values come from the same
		// object, so the leftover milliseconds cancel in the difference.
		Calendar toDayCal = Calendar.getInstance();//当前日期
		toDayCal.set(toDayCal.get(Calendar.YEAR),toDayCal.get(Calendar.MONTH),toDayCal.get(Calendar.DAY_OF_MONTH),0, 0, 0);
		// Read this before cal.set below, because cal is the same Calendar object and overwrites this
		// value.
		long   toDayTime   =   toDayCal.getTimeInMillis();//当前日期0点时间戳
		// The input must have a date and a time separated by one space, with three "-" parts and
		// three ":" parts; otherwise indexing or parsing throws.
		String dayTimeArr[] = timeStr.split(" ");
		String ymd = dayTimeArr[0];
		String timeStrs = dayTimeArr[1];
		String ymds[] = ymd.split("-");
		String ts[] = timeStrs.split(":");
		Calendar cal = toDayCal; //比较日期
		cal.set(Integer.valueOf(ymds[0]),Integer.valueOf(ymds[1])-1,Integer.valueOf(ymds[2]),Integer.valueOf(ts[0]),Integer.valueOf(ts[1]),Integer.valueOf(ts[2]));
		long interval = cal.getTimeInMillis() - toDayTime;//毫秒数
		long t = 86400*1000;//天毫秒数
		// Division truncates toward zero, so both the 24 hours after midnight and the 24 hours
		// before it give day 0, told apart only by the sign of interval.
		int days = (int) (interval/t);
		String ap = "";
		if ((Integer.valueOf(ts[0])) < 12) {
			ap = getStringRes(R.string.public_time_am);//"上午";
		}else{
			// Afternoon hours are shifted by 12, so 15:30 shows as 3:30 and 12:05 as 0:05; morning
			// hours keep their text, so 09 stays 09.
			ts[0] = String.valueOf((Integer.valueOf(ts[0]) - 12));
			ap = getStringRes(R.string.public_time_pm);//"下午";
		}
		// A time exactly at midnight has interval 0 and skips both day-0 branches, landing in the
		// weekday branch. Two days back at 10:00 gives days -1, so it is also shown as a weekday.
		if (interval>0&&days==0) {
			relativeTime = ap + " " + ts[0] + ":" + ts[1] ;
		}else if (interval<0&&days==0) {
			if (showDetails) {
				relativeTime = getStringRes(R.string.public_time_yestoday) + " " + ap + " " + ts[0] + ":" + ts[1] ;
			}else{
				relativeTime = getStringRes(R.string.public_time_yestoday) ;
			}
		}else if (Math.abs(days)<7) {
			int week = cal.get(Calendar.DAY_OF_WEEK);
			String weekStr = "";
			if (week==1){
				weekStr = getStringRes(R.string.public_time_sunday);
			}else if (week==2) {
				weekStr = getStringRes(R.string.public_time_monday);
			}else if (week==3) {
				weekStr = getStringRes(R.string.public_time_tuesday);
			}else if (week==4) {
				weekStr = getStringRes(R.string.public_time_wednesday);
			}else if (week==5) {
				weekStr = getStringRes(R.string.public_time_thursday);
			}else if (week==6) {
				weekStr = getStringRes(R.string.public_time_friday);
			}else if (week==7) {
				weekStr = getStringRes(R.string.public_time_saturday);
			}else{
				weekStr = "未知";
			}
			if (showDetails) {
				relativeTime = weekStr + " " + ap + " " + ts[0] + ":" + ts[1] ;
			}else{
				relativeTime = weekStr ;
			}
		}else{
			if (showDetails) {
				//返回带年份的日期
				relativeTime = ymd;
			}else{
				//返回日期和时间
				relativeTime = ymd + " " + ts[0] + ":" + ts[1] ;
			}
		}
		return relativeTime;
	}
}
