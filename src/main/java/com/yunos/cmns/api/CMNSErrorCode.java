/*
 * Defines the int result codes reported by the SDK, grouped into numeric bands. Zero is success,
 * 1000 and 1001 are positive startup codes, and -1000 to -995 are negative transport and request
 * codes; the 41000s, 50000s and 60000 cover service, storage, timeout and memory. The 70000 band
 * is built by adding offsets to ERROR_CONNECT_ERROR_BASE, and the 80000 band by adding offsets to
 * ERROR_RESPONSE_ERROR_BASE. Callers compare results against these constants, and every value
 * listed here is distinct.
 */
package com.yunos.cmns.api;

public class CMNSErrorCode
{
	public final static int ERROR_OK = 0;
	/**
	 * The two startup codes are positive while the next group is negative, so the sign alone
	 * separates them.
	 */
	public final static int ERROR_INITIALIZE_LOGGING_FAILED = 1000;	
	public final static int ERROR_CREATE_THREADS_FAILED = 1001;
	
	/**
	 * Negative codes count up from -1000 in steps of one and end at -995, so a larger negative
	 * number is not a worse failure.
	 */
	public final static int ERROR_NETWORK_ERROR = -1000;
	public final static int ERROR_BAD_PARA = -999;
	public final static int ERROR_SESSION_ERROR = -998;
	public final static int ERROR_SERVER_RETURN_EMPTY = -997;
	public final static int ERROR_CANCELLED = -996;
	public final static int ERROR_RESPONSE_CODE_ERROR = -995;
	
	/**
	 * This band starts at 41002; no constant here uses 41000 or 41001.
	 */
	public final static int ERROR_SERVICE_IS_NOT_INITIALIZED = 41002;
	public final static int ERROR_SYSTEM_SERVICE_IS_NOT_CONNECTED = 41003;
	public final static int ERROR_SYSTEM_SERVICE_IS_NOT_AVALIABLE = 41004;
	public final static int ERROR_SDK_SERVICE_IS_NOT_AVALIABLE = 41005;
	public final static int ERROR_SECURITYBOX_INITIALIZE_FAILED = 41006;
	public final static int ERROR_SECURITYBOX_GETAPPKEY_ERROR = 41007;
	public final static int ERROR_UNEXPECT_RUN_ERROR = 41008;
	public final static int ERROR_NO_FULL_PACKAGE = 41009;
	public final static int ERROR_NO_SUCH_API = 41010;
	public final static int ERROR_SERVICE_SHUTDOWN = 41011;
	
	/**
	 * The 50000s and 60000 are single-value or two-value groups with no shared base constant,
	 * unlike the two bands below.
	 */
	public final static int ERROR_SQL_ERROR = 50000;
	public final static int ERROR_TIMEOUT = 50001;
	
	public final static int ERROR_OOM = 60000;
	
	/**
	 * The base 70000 is not itself a connection code; the offsets 1 to 32 give 70001 to 70032, for
	 * example ERROR_SERVER_UNAVAILABLE = 70000 + 3 = 70003.
	 */
	public final static int ERROR_CONNECT_ERROR_BASE = 70000; /* 连接阶段的错误码 */

	public final static int ERROR_UNACCEPTABLE_PROTOCOL_VERSION = ERROR_CONNECT_ERROR_BASE + 1; //不可接收的协议版本		
	public final static int ERROR_IDENTIFIER_REJECTED  = ERROR_CONNECT_ERROR_BASE + 2; // 不合法的设备ID
	public final static int ERROR_SERVER_UNAVAILABLE  = ERROR_CONNECT_ERROR_BASE + 3; // 连接server失败		
	public final static int ERROR_INVALID_USER_OR_PASSWORD = ERROR_CONNECT_ERROR_BASE + 4; // 鉴权失败
	public final static int ERROR_NOT_AUTHORIZED_EXPIRED = ERROR_CONNECT_ERROR_BASE + 5; //过期	
	public final static int ERROR_NOT_AUTHORIZED_ILLEGAL = ERROR_CONNECT_ERROR_BASE + 6; //非法用户
	public final static int ERROR_ACCOUNT_CENTER_ERR = ERROR_CONNECT_ERROR_BASE + 7; //帐号中心异常
	public final static int ERROR_NO_ACCOUNT_CENTER_FOR_APPKEY = ERROR_CONNECT_ERROR_BASE + 8; //找不到帐号中心
	public final static int ERROR_DUPLICATE_IMEI_OR_UUID = ERROR_CONNECT_ERROR_BASE + 9; //重复的IMEI
	public final static int ERROR_SID_CENTER_ERR = ERROR_CONNECT_ERROR_BASE + 10; //Sid中心异常
	public final static int ERROR_CLIENTID_IMEI_ILLEGAL = ERROR_CONNECT_ERROR_BASE + 11; //非法的clientId或者IMEI
	public final static int ERROR_CLIENTID_LENGTH_ILLEGAL = ERROR_CONNECT_ERROR_BASE + 12; //非法的clientId长度
	public final static int ERROR_CLIENTID_ISNULL = ERROR_CONNECT_ERROR_BASE + 13; //clientId为空
	public final static int ERROR_PASSWORD_ISNULL = ERROR_CONNECT_ERROR_BASE + 14; //password为空
	public final static int ERROR_USERNAME_ISNULL = ERROR_CONNECT_ERROR_BASE + 15; //username为空
	public final static int ERROR_USERNAME_ILLEGAL = ERROR_CONNECT_ERROR_BASE + 16; //非法的username
	public final static int ERROR_USERNAME_LENGTH_ILLEGAL = ERROR_CONNECT_ERROR_BASE + 17; //非法的username长度
	public final static int ERROR_UUID_ILLEGAL = ERROR_CONNECT_ERROR_BASE + 18; //非法的UUID
	public final static int ERROR_UUID_CENTER_ERR = ERROR_CONNECT_ERROR_BASE + 19; //UUID中心异常								

	/**
	 * Offsets go on from 19 to 20 with no gap, so ERROR_APPKEY_ILLEGAL is 70020.
	 */
	public final static int ERROR_APPKEY_ILLEGAL = ERROR_CONNECT_ERROR_BASE + 20; //非法的APPKEY
	public final static int ERROR_DB_REDIS_ERR = ERROR_CONNECT_ERROR_BASE + 21;
	public final static int ERROR_EMPTY_DEVICE_INFO = ERROR_CONNECT_ERROR_BASE + 22;
	public final static int ERROR_CERT_ILLEGAL = ERROR_CONNECT_ERROR_BASE + 23;
	public final static int ERROR_INVALID_CONNECTION = ERROR_CONNECT_ERROR_BASE + 24;
	public final static int ERROR_CONNECTION_NOT_CONACK = ERROR_CONNECT_ERROR_BASE + 25;
	public final static int ERROR_CLOSED_BY_CLIENT = ERROR_CONNECT_ERROR_BASE + 26;
	public final static int ERROR_CLOSED_BY_SINGLESIGNON = ERROR_CONNECT_ERROR_BASE + 27;
	public final static int ERROR_CLIENT_NO_RESPONE = ERROR_CONNECT_ERROR_BASE + 28;
	public final static int ERROR_PACKAGENAME_ILLEGAL = ERROR_CONNECT_ERROR_BASE + 29;
	public final static int ERROR_SECRET_NOT_EXIST = ERROR_CONNECT_ERROR_BASE + 30;
	
	/**
	 * ERROR_SIGN_ILLEGAL, at 70000 + 32 = 70032, is the highest code in the connection band.
	 */
	public final static int ERROR_SIGN_TIMER_ILLEGAL = ERROR_CONNECT_ERROR_BASE + 31;
	public final static int ERROR_SIGN_ILLEGAL = ERROR_CONNECT_ERROR_BASE + 32;
	
	/* 应用层的错误码 */
	public final static int ERROR_RESPONSE_ERROR_BASE = 80000; 
	/**
	 * Offsets in this band are sparse and grouped by tens: 1 for JSON, 10 to 14 for app key and
	 * secret, 20 for timestamp and 30 to 31 for tags.
	 */
	public final static int ERROR_INVALID_JSON = ERROR_RESPONSE_ERROR_BASE + 1; //系统错误：非法json
	
	/**
	 * Offsets 2 to 9 are unused, so this band jumps from 80001 to 80010.
	 */
	public final static int ERROR_APPKEY_ERROR = ERROR_RESPONSE_ERROR_BASE + 10;
	public final static int ERROR_SECRET_ILLEGAL = ERROR_RESPONSE_ERROR_BASE + 11; //非法的加密字段
	public final static int ERROR_NO_UPLOAD_PERMISSION = ERROR_RESPONSE_ERROR_BASE + 12; //不允许数据上报
	
	public final static int ERROR_PAPPKEY_ILLEGAL = ERROR_RESPONSE_ERROR_BASE + 13; //非法的pappkey
	public final static int ERROR_PAPPKEY_INVALID = ERROR_RESPONSE_ERROR_BASE + 14; //无效的pappkey
	
	public final static int ERROR_TIMESTAMP_ILLEGAL = ERROR_RESPONSE_ERROR_BASE + 20; //非法的时间戳			
	
	/**
	 * For example, ERROR_TAG_COUNT_ILLEGAL is 80000 + 31 = 80031.
	 */
	public final static int ERROR_TAG_LENGTH_ILLEGAL = ERROR_RESPONSE_ERROR_BASE + 30; //非法的tag长度
	public final static int ERROR_TAG_COUNT_ILLEGAL = ERROR_RESPONSE_ERROR_BASE + 31; //tag数量超限
	

}
