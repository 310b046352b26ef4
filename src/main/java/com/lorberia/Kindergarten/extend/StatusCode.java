/*
 * Integer result codes; kickUser in ServiceUtils compares a server state with SUCCEED to decide
 * whether to open the login screen.
 */
package com.lorberia.Kindergarten.extend;

public final class StatusCode {

	// 成功
	public static final int SUCCEED = 1;
	// 失败
	public static final int FAIL = 0;
	// 错误
	public static final int ERROR = -1;
	//参数异常
	public static final int PARAMENTERS_EXCEPTION = -2;
	//用户不存在
	public static final int UserIsNotFind = -3;
	//服务器拒绝请求
	public static final int SERVER_REFUSE = -100;
}
