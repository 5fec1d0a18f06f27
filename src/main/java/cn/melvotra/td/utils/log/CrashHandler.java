package cn.melvotra.td.utils.log;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import cn.melvotra.td.application.PreferenceUtil;
import cn.melvotra.td.dao.chat.ExceptionDao;
import cn.melvotra.td.model.ExceptionInfo;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance;

	private Context context;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		if (instance == null)
			instance = new CrashHandler();
		return instance;
	}

	private String getStackTrace(Throwable throwable) {
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		throwable.printStackTrace(printWriter);
		printWriter.close();
		return writer.toString();
	}

	private void saveCrashLog(final String errorReport, String model,
			String version) {

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		ExceptionInfo insertErrrorlog=new ExceptionInfo();
		insertErrrorlog.setAbnormalInfo(errorReport);
		insertErrrorlog.setClientTime(df.format(new Date()));
		insertErrrorlog.setLoginName(PreferenceUtil.loadString("loginName", ""));
		insertErrrorlog.setPhoneModel(model);
		insertErrrorlog.setVersion(version);
		
		ExceptionDao eD = new ExceptionDao(context);
		eD.insert(insertErrrorlog);
	}

	public void init(Application application) {
		context = application.getApplicationContext();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {

		String version = "Android" + android.os.Build.VERSION.RELEASE;
		String model = Build.MODEL;

		String report = getStackTrace(ex);
		// 截取保存的错误日志
		if (report.length() > 4000)
			report = report.substring(0, 3999);

		saveCrashLog(report, model, version);
		PreferenceUtil.saveString("isLogin", "0");
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
