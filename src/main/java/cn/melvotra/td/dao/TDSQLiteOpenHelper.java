package cn.melvotra.td.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the single SQLite file "TD.db" that every DAO in this package uses. The DAOs read and
 * write these tables by column name, so renaming a column here needs the same change in every DAO
 * that touches that table.
 */
public class TDSQLiteOpenHelper extends SQLiteOpenHelper{
	
	public TDSQLiteOpenHelper(Context context) {
		// SQLiteOpenHelper compares DATABASE_V with the version stored in the file. A file that
		// doesn't exist yet gets onCreate, and a higher DATABASE_V gets onUpgrade.
		super(context,"TD.db",null,DATABASE_V);//创建一个空数据库（同版本库，如版本不同升级数据库）
	}
	private static final int DATABASE_V=1;//数据库版本
	/**
	 * Runs only when TD.db does not exist yet. Editing these statements alone changes nothing on a
	 * device that already has the file.
	 */
	@Override
	//只在第一次打开或者删除时运行，自动创建数据表（表和字段都必须存在和系统中对应，否则无法使用）
	public void onCreate(SQLiteDatabase db) {
		
		// Every column is declared VARCHAR2(n). SQLite gives that TEXT affinity and does not
		// enforce the length, so ids, times and counts are all stored and compared as strings.
		db.execSQL("create table TD_CONTACT (userId VARCHAR2(50),"//用户编码id
				+ "loginName  VARCHAR2(255) not null,"//用户名（登录名）
				+ "username VARCHAR2(255),"//用户姓名
				+ "sex VARCHAR2(255),"//性别
				+ "compId  VARCHAR2(255),"//公司编码
				+ "depId VARCHAR2(255),"//部门编码
				+ "depName VARCHAR2(4000),"//部门名称
				+ "posId VARCHAR2(50),"//职位编码
				+ "posName VARCHAR2(255),"//职位名称
				+ "postId VARCHAR2(50),"//岗位id
				+ "postName  VARCHAR2(255),"//岗位名称
				+ "email VARCHAR2(255),"//电子邮件
				+ "avatar   VARCHAR2(255),"//头像
				+ "phoneNum VARCHAR2(255),"//手机号码
				+ "signature VARCHAR2(255)"//个性签名
				+ ")");
		db.execSQL("create table TD_COMP_TIME(compId VARCHAR2(50),"//公司id
				+ "contactTime VARCHAR2(255)"//通讯录最后修改时间
				+ ")"
				);
		db.execSQL("create table TD_OFFICE_TIME(compId VARCHAR2(50),"//公司id
				+ "userId VARCHAR2(255),"//用户id（可能为id的集合）
				+ "officeTime VARCHAR2(255)"//日程最后修改时间
				+ ")"
				);
		db.execSQL("create table TD_EXCEPTION_INFO(abnormalInfo VARCHAR2(4000),"//客户端报错信息
				+ "clientTime VARCHAR2(225),"//客户端时间
				+ "version VARCHAR2(225),"//版本号
				+ "phoneModel VARCHAR2(1024),"//手机型号
				+ "loginName VARCHAR2(225)"//登录名
				+ ")"
				);
		
		// TD_MSG has no key or unique constraint. MessageDao identifies a message by msgId, mostly
		// together with loginName. Column names are case-insensitive in SQLite, so "roomid" in
		// queries matches roomId.
		db.execSQL("create table TD_MSG (serverTime VARCHAR2(50),"//服务器时间
				+ "chatOrStem VARCHAR2(50),"//是聊天或者通知
				+ "roomId  VARCHAR2(255) not null,"//聊天组的id
				+ "loginName VARCHAR2(255),"//用户登录名
				+ "nodeId VARCHAR2(255),"//原来的ID,这里用于存放员工编号
				+ "userid  VARCHAR2(255),"//员工编号
				+ "depPostName VARCHAR2(255),"//人员所属的部门和岗位名称
				+ "msg VARCHAR2(1024),"//消息主体
				+ "date VARCHAR2(50),"//创建时间
				+ "msgfrom VARCHAR2(255),"//消息提交人
				+ "fromNodeId VARCHAR2(50),"//消息来自哪个节点
				+ "avatar  VARCHAR2(255),"//消息提交人的头像
				+ "caseId VARCHAR2(255),"//流程编号
				+ "flowId   VARCHAR2(255),"//流程ID
				+ "version VARCHAR2(255),"//流程版本
				+ "workItemId VARCHAR2(255), "//工作项的id
				+ "type VARCHAR2(255),"//消息的类型
				+ "ivPath VARCHAR2(255),"//图片的路径 
				+ "state VARCHAR2(10),"//消息的状态
				+ "msgId VARCHAR2(255),"//消息的ID
				+ "locationPath VARCHAR2(255),"//地址的路径
				+ "stemNewsState VARCHAR2(10)"//通知的状态
				+ ")"
				);
		db.execSQL("create table TD_OFFICE (state VARCHAR2(50),"//数据状态（0、1）
				+ "chatType VARCHAR2(50),"//单聊、群聊（0个人，1群聊）
				+ "userId  VARCHAR2(255) not null,"//用户id
				+ "loginName  VARCHAR2(255) not null,"//用户登录名
				+ "longtime VARCHAR2(255),"//最后更新时间（时间格式：yyyyMMdd HH:mm:ss）
				+ "roomNumber VARCHAR2(255),"//群聊组人员集合，以,分隔
				+ "title VARCHAR2(255),"//昵称
				+ "type  VARCHAR2(255),"//1文字，2图片，3位置
				+ "avatar VARCHAR2(255),"//头像地址
				+ "time  VARCHAR2(255),"//消息产生时间（时间格式：yyyyMMdd HH:mm:ss）
				+ "url  VARCHAR2(255),"//图片服务器地址
				+ "content VARCHAR2(1024),"//内容
				+ "roomid VARCHAR2(255),"//群聊id
				+ "OtheruserId  VARCHAR2(255),"//单聊id
				+ "timeDate VARCHAR2(255),"//群聊：显示时间
				+ "timeNow VARCHAR2(255),"//当前时间
				+ "numberNotRead VARCHAR2(255),"//未读消息数
				+ "canChange VARCHAR2(10),"//可否更改群聊名
				+ "version VARCHAR2(255),"//流程版本号
				+ "flowId VARCHAR2(255),"//流程ID
				+ "caseId VARCHAR2(255),"//流程编号
				+ "workItemId VARCHAR2(255),"//工作项ID
				+ "stemOrChat VARCHAR2(50)"//0新组提交，1老组插入消息
				+ ")"
				);
		db.execSQL("create table TD_SELECTPERSON (userId VARCHAR2(50),"//用户id
				+ "username VARCHAR2(255),"//用户姓名
				+ "loginName VARCHAR2(255),"//登录名
				+ "avatar VARCHAR2(255),"//头像
				+ "sex VARCHAR2(255),"//性别
				+ "phoneNum VARCHAR2(255),"//电话号码
				+ "roomid VARCHAR2(255),"//群聊的id
				+ "roomNumber VARCHAR2(255),"//群聊人员名单
				+ "roomName VARCHAR2(255),"//群聊名称
				+ "isDele VARCHAR2(20)"//是否删除，true为已删除
				+ ")"
				);

		db.execSQL("create table TD_PROCESS_TABLE (process_id VARCHAR2(50),"//flowId
				+ "process_json VARCHAR2(1024),"//流程信息
				+ "user_id VARCHAR2(50),"//用户id
				+ "com_id VARCHAR2(50),"//公司id
				+ "process_item_json VARCHAR2(1024)"//工作项信息
				+ ")"
				);

	}

	/**
	 * Empty body: raising DATABASE_V stamps the new version on existing files but leaves their
	 * tables as they were.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int i, int i1) {
	}
}
