package com.brivavia.urule;
/** 规则引擎宿主程序的替身（stand-in）：Spring 上下文、属性写入与 gzip 压缩 */
import com.brivavia.urule.exception.RuleException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.beanutils.PropertyUtils;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component(Utils.BEAN_ID)
public class Utils implements ApplicationContextAware {
	public static final String BEAN_ID = "urule.utils";
	private static ApplicationContext applicationContext;

	/** 程序的 Spring 上下文；未经 Spring 启动时为 null */
	public static ApplicationContext getApplicationContext() { return applicationContext; }

	@Override
	public void setApplicationContext(ApplicationContext context) { applicationContext = context; }

	/** Map 写入同名条目，其他对象写入同名的 bean 属性 */
	@SuppressWarnings("unchecked")
	public static void setObjectProperty(Object object, String name, Object value) {
		if (object instanceof Map) {
			((Map<String, Object>) object).put(name, value);
			return;
		}
		try {
			PropertyUtils.setProperty(object, name, value);
		} catch (Exception e) {
			throw new RuleException(e);
		}
	}

	/** 将 UTF-8 文本以 gzip 压缩 */
	public static byte[] compress(String text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
			gzip.write(text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new RuleException(e);
		}
		return out.toByteArray();
	}

	/** compress 的逆操作：解压 gzip 数据为 UTF-8 文本 */
	public static String uncompress(byte[] data) {
		try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data))) {
			return new String(gzip.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new RuleException(e);
		}
	}
}
