/*
 * Converts between JSON text and Java objects through one shared Jackson ObjectMapper, which a
 * static block configures once so that JSON properties the target class lacks are ignored. Both
 * methods catch every Jackson and IO error, log it and return null. A null result therefore means
 * either empty input or a failure, and callers cannot tell which.
 */
package com.lenovo.lps.hds.shared.http;

import com.lenovo.lps.hds.shared.util.StringUtils;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * <p>
 * 描述：Jackson的JSON转换工具类
 * </p>
 *
 */
public final class JacksonUtils {

    /**
     * 禁止实例化
     */
    private JacksonUtils() {
    }

    /**
     * 运行日志
     */
    private static Logger logger = Logger
            .getLogger(JacksonUtils.class);

    /**
     * 对象转换器，负责JSON与Object的转换
     */
    private static ObjectMapper mapper = new ObjectMapper();

    static {
        // 未知属性不抛出异常
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
                false);
    }

    /**
     * <p>
     * 描述：根据指定的数据类型解析JSON数据。
     * </p>
     *
     * @param json
     *            待解析的JSON数据
     * @param vClass
     *            指定的数据类型
     * @return 以指定类型表示的数据对象，解析失败返回空
     */
    public static <T> T parseData(String json, Class<T> vClass) {
        // Stays null when StringUtils.isEmpty reports the text as empty or when any of the caught
        // errors occurs, so callers must null-check the result.
        T object = null;

        try {
            if (!StringUtils.isEmpty(json)) {
                // Because unknown properties are ignored, reading {"a":1,"b":2} into a class
                // mapped only for a sets a to 1 and silently drops b.
                object = mapper.readValue(json, vClass);
            }
        }
        catch (JsonParseException e) {
            // Both Jackson exceptions are subclasses of IOException, so they must be caught before
            // the IOException clause; each clause differs only in its log message.
            logger.error("读取JSON数据时发生解析错误。JSONString = " + json, e);
        }
        catch (JsonMappingException e) {
            logger.error("读取JSON数据后不能转换为指定的数据类型。JSONString = " + json, e);
        }
        catch (IOException e) {
            logger.error("读取JSON数据时发生IO错误。JSONString = " + json, e);
        }
        return object;
    }

    /**
     * <p>
     * 描述：将指定的数据转换为JSON格式的字符串
     * </p>
     *
     * @param object
     *            待处理的数据
     * @return 数据的JSON字符串
     */
    public static String writeJson(Object object) {
        // A null object skips serialization entirely, so the result is null rather than the JSON
        // text null.
        String result = null;
        try {
            if (object != null) {
                result = mapper.writeValueAsString(object);
            }
        }
        catch (JsonGenerationException e) {
            logger.error("转换JSON数据时发生解析错误。", e);
        }
        catch (JsonMappingException e) {
            logger.error("转换JSON数据时发生数据转换错误。", e);
        }
        catch (IOException e) {
            logger.error("转换JSON数据时发生IO错误。", e);
        }
        return result;
    }

}
