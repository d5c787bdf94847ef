/*
 * Holds one decoded server reply; callers check isSuccess or isDataSuccess before getData, since
 * on failure data stays null and only msg gives the reason.
 */
package com.talnetra.renrenxinli.net;

/**
 * One server answer, read by field name (Gson) from the envelope every path returns:
 * success {"code":1,"msg":"...","data":...}, failure {"code":0,"msg":"原因"}. data is whatever the
 * path gives (an object, a list, a number) or absent. A request that never got an answer (no
 * network, a broken reply) is given as code 0 with msg "网络连接失败" and no data.
 */
public class Result<T> {
	private int code; // 1成功,0失败
	private String msg; // 提示信息
	private T data; // 返回数据

	/**
	 * True only when code is 1.
	 */
	public boolean isSuccess() {
		return 1 == code;
	}

	/**
	 * Success that also carries data.
	 */
	public boolean isDataSuccess() {
		// A success without data, e.g. code 1 with data absent, gives false here but true from
		// isSuccess.
		return isSuccess() && data != null;
	}

	public String getMsg() {
		return msg;
	}

	public T getData() {
		return data;
	}
}
