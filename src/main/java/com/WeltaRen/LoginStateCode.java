/*
 * Numeric result codes of login and monitoring calls, with GetDes turning a code into a localized
 * message. 0 is success. Codes 1 to 15 cover general system and transport failures, and codes 101
 * to 129 cover account, session and device states. GetDes has its own message for only five codes:
 * 0, 2, 101, 102 and 103. Every other value, defined or not, gets the unknown-error text.
 */
package com.WeltaRen;

import android.content.Context;

import com.LanveZo.R;

public class LoginStateCode {
	/**
	 * Zero is the only success value; every other code reports a failure or a state, such as 104
	 * or 105.
	 */
	public static final int LOGIN_OK = 0;
	/**
	 * The general codes run from 1 to 15 without gaps.
	 */
	public static final int NPC_D_MPI_MON_ERROR_SYS_ERROR = 1; // 系统错误
	public static final int NPC_D_MPI_MON_ERROR_CONNECT_FAIL = 2; // 连接失败
	public static final int NPC_D_MPI_MON_ERROR_DBACCESS_FAIL = 3; // 访问后台数据库失败
	public static final int NPC_D_MPI_MON_ERROR_ALLOC_RES_FAIL = 4; // 资源不足
	public static final int NPC_D_MPI_MON_ERROR_INNER_OP_FAIL = 5; // 内部操作失败
	public static final int NPC_D_MPI_MON_ERROR_EXEC_ORDER_CALL_FAIL = 6; // 发送操作命令失败
	public static final int NPC_D_MPI_MON_ERROR_EXEC_ORDER_RET_FAIL = 7; // 执行操作返回错误
	public static final int NPC_D_MPI_MON_ERROR_FILE_NONENTITY = 8; // 文件不存在
	public static final int NPC_D_MPI_MON_ERROR_OTHER_FAIL = 9; // 其它错误
	public static final int NPC_D_MPI_MON_ERROR_NET_ERROR = 10; // 网络错误
	public static final int NPC_D_MPI_MON_ERROR_REDIRECT = 11; // 重定向错误
	public static final int NPC_D_MPI_MON_ERROR_PARAM_ERROR = 12; // 参数错误
	public static final int NPC_D_MPI_MON_ERROR_ERROR_FUNCID = 13; // 功能ID错误
	public static final int NPC_D_MPI_MON_ERROR_MSG_PAST_TIME = 14; // 消息过期
	public static final int NPC_D_MPI_MON_ERROR_SYS_NO_GRANT = 15; // 没有权限
	/**
	 * No constants exist for 16 to 100; the account and device codes start at 101.
	 */
	public static final int NPC_D_MPI_MON_ERROR_USERID_ERROR = 101; // 登陆信息错误
	public static final int NPC_D_MPI_MON_ERROR_USERPWD_ERROR = 102; // 用户密码错误
	/**
	 * 102 and 103 share the same comment, but they are distinct values with separate message
	 * strings in GetDes.
	 */
	public static final int NPC_D_MPI_MON_ERROR_USER_PWD_ERROR = 103; // 用户密码错误
	public static final int NPC_D_MPI_MON_ERROR_CONNECTING = 104; // 正在登陆
	public static final int NPC_D_MPI_MON_ERROR_CONNECTED = 105; // 已经连接
	public static final int NPC_D_MPI_MON_ERROR_PLAY_FAIL = 106; // 连接停止失败
	public static final int NPC_D_MPI_MON_ERROR_NO_CONNECT_CAMERA = 107; // 设备未连接
	public static final int NPC_D_MPI_MON_ERROR_PLAYING = 108; // 正在播放中
	public static final int NPC_D_MPI_MON_ERROR_NO_PLAY = 109; // 设备未播放
	public static final int NPC_D_MPI_MON_ERROR_NONSUP_VENDOR = 110; // 非支持厂商
	public static final int NPC_D_MPI_MON_ERROR_REJECT_ACCESS = 111; // 拒绝访问
	public static final int NPC_D_MPI_MON_ERROR_CAMERA_OFFLINE = 112; // 设备不在线
	public static final int NPC_D_MPI_MON_ERROR_ACCOUNT_LOGINED = 113; // 当前用户已在其他地方登陆
	public static final int NPC_D_MPI_MON_ERROR_ACCOUNT_HAVE_EXPIRED = 114; // 帐号过期
	public static final int NPC_D_MPI_MON_ERROR_ACCOUNT_NO_ACTIVE = 115; // 帐号未激活
	public static final int NPC_D_MPI_MON_ERROR_ACCOUNT_DEBT_STOP = 116; // 帐号欠费
	public static final int NPC_D_MPI_MON_ERROR_USER_EXIST = 117; // 用户已经在别处注册
	public static final int NPC_D_MPI_MON_ERROR_NOT_ALLOW_REG_NOPERM = 118; // 没有权限注册服务
	public static final int NPC_D_MPI_MON_ERROR_NOT_ALLOW_REG_ATBLACK = 119; // 在黑名单中，不允许注册
	public static final int NPC_D_MPI_MON_ERROR_SECCODE_HAVE_EXPIRED = 120; // 二维码过期
	public static final int NPC_D_MPI_MON_ERROR_SECCODE_ERROR = 121; // 二维码不存在
	public static final int NPC_D_MPI_MON_ERROR_ACCOUNT_EXIST = 122; // 注册时已经存在
	public static final int NPC_D_MPI_MON_ERROR_NO_IDLE_STREAMSERVER = 123; // 流媒体服没有空闲
	public static final int NPC_D_MPI_MON_ERROR_USER_NO_LOGIN = 124; // 未登录或者session过期
	public static final int NPC_D_MPI_MON_ERROR_ACCOUNT_LEN_ERROR = 125; // 注册用户名长度不对
	public static final int NPC_D_MPI_MON_ERROR_EMP_ACC_USERID_NOT_EXIST = 126; // 公司账号不存在
	public static final int NPC_D_MPI_MON_ERROR_IPADDR_BAN_LOGIN = 127; // 该地址被禁止登陆
	public static final int NPC_D_MPI_MON_ERROR_CLIENTID_NOT_ALLOW_LOGIN = 128; // 用户类型不允许登陆
	public static final int NPC_D_MPI_MON_ERROR_TIMESECT_NOT_ALLOW_CAMERA = 129; // 设备不可见

	/**
	 * A switch over five cases picks the string. For example, GetDes(112, context) returns the
	 * unknown-error string even though 112 is defined as camera offline. The context supplies the
	 * string resources, so it must not be null.
	 */
	public static String GetDes(int ret, Context context) {
		// The fallback is loaded first and is replaced only by a matching case.
		String result = context.getString(R.string.UNKNOWN_ERROR);
		switch (ret) {
		case LOGIN_OK:
			result = context.getString(R.string.LOGIN_OK);
			break;
		case NPC_D_MPI_MON_ERROR_CONNECT_FAIL:
			result = context.getString(R.string.NPC_D_MPI_MON_ERROR_CONNECT_FAIL);
			break;
		case NPC_D_MPI_MON_ERROR_USERID_ERROR:
			result = context.getString(R.string.NPC_D_MPI_MON_ERROR_USERID_ERROR);
			break;
		case NPC_D_MPI_MON_ERROR_USERPWD_ERROR:
			result = context.getString(R.string.NPC_D_MPI_MON_ERROR_USERPWD_ERROR);
			break;
		case NPC_D_MPI_MON_ERROR_USER_PWD_ERROR:
			result = context.getString(R.string.NPC_D_MPI_MON_ERROR_USER_PWD_ERROR);
			break;
		// Unlisted and out-of-range codes, negative ones included, keep the fallback text.
		default:
			break;
		}
		return result;
	}
}
