/*
 * Response body built as a map with keys code, msg and data, so it serializes as a plain JSON
 * object; the static factories set code to 200 or 500.
 */
package com.brivavia.urule.exd.utils;

import java.util.HashMap;

/**
 * 接口应答：code、msg、data
 */
public class Result extends HashMap<String, Object> {
	public static final int SUCCESS = 200;
	public static final int ERROR = 500;

	public Result(int code, String msg, Object data) {
		put("code", code);
		put("msg", msg);
		put("data", data);
	}

	public static Result success() {
		return success(null);
	}

	public static Result success(Object data) {
		return success("操作成功", data);
	}

	public static Result success(String msg, Object data) {
		return new Result(SUCCESS, msg, data);
	}

	public static Result error(String msg) {
		return new Result(ERROR, msg, null);
	}

	/**
	 * Compares as an Integer, so a code stored as another numeric type, such as a Long, does not
	 * count as success.
	 */
	public boolean isSuccess() {
		return Integer.valueOf(SUCCESS).equals(get("code"));
	}
}
