/*
 * Jackson 1 helpers that share one configuration: unknown JSON properties are ignored when
 * reading, and null values are written as empty strings. toJSON pretty-prints its output, and each
 * call builds a new ObjectMapper through getObjectMapper.
 */
package com.brivavia.urule.exd.utils;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.ObjectWriter;
import org.codehaus.jackson.map.SerializerProvider;

public class JsonUtils {


	public static String toJSON(Object object) throws IOException {
		ObjectMapper mapper = getObjectMapper();
		ObjectWriter objectWriter = mapper.writerWithDefaultPrettyPrinter();
		return objectWriter.writeValueAsString(object);
	}

	public static <T> T fromJSON(String data, Class<T> clazz) throws Exception {
		return getObjectMapper().readValue(data, clazz);
	}


	public static ObjectMapper getObjectMapper() {
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		// null值序列化为空字符串
		mapper.getSerializerProvider().setNullValueSerializer(new JsonSerializer<Object>() {
			@Override
			public void serialize(Object value, JsonGenerator generator, SerializerProvider provider)
					throws IOException {
				generator.writeString("");
			}
		});
		return mapper;
	}
}
