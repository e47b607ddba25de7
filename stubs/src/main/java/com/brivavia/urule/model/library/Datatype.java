package com.brivavia.urule.model.library;
/** 规则引擎宿主程序的替身（stand-in）：变量的数据类型及取值转换 */
import com.brivavia.urule.exception.RuleException;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public enum Datatype {
	String, Integer, Long, Double, BigDecimal, Boolean, Date, Object, List, Set, Map;

	/** 把值或其文本转成本类型；null 与（String 以外的）空白文本为 null，日期另收毫秒数，Object、List、Set、Map 原样返回 */
	public Object convert(Object value) {
		if (value == null) {
			return null;
		}
		String text = value.toString().trim();
		switch (this) {
		case Object: case List: case Set: case Map:
			return value;
		case String:
			return value.toString();
		default:
			if (text.isEmpty()) {
				return null;
			}
		}
		switch (this) {
		case Boolean:
			return value instanceof java.lang.Boolean ? value : java.lang.Boolean.valueOf(text);
		case Date:
			if (value instanceof java.util.Date) {
				return value;
			}
			if (value instanceof Number) {
				return new java.util.Date(((Number) value).longValue());
			}
			try {
				return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
			} catch (ParseException e) {
				throw new RuleException(e);
			}
		default:
			java.math.BigDecimal number = new java.math.BigDecimal(text);
			switch (this) {
			case Integer:
				return number.intValue();
			case Long:
				return number.longValue();
			case Double:
				return number.doubleValue();
			default:
				return number;
			}
		}
	}
}
