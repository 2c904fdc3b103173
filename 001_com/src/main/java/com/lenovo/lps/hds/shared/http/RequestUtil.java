/*
 * Creates request objects by reflection and fills them from a name-to-value map, and also issues a
 * plain HTTP GET to a host plus a resource path. populate builds the instance with the no-argument
 * constructor, then walks the class chain from the topmost superclass down. It matches each
 * declared field name against a map key and converts the value to the field's type. Values may be
 * InputStreams, Strings or String arrays as servlet parameter maps supply them; only the first
 * element of an array is used.
 */
package com.lenovo.lps.hds.shared.http;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * 描述：HTTP请求的工具类，封装HTTP请求的用户对象。
 * </p>
 *
 */
public final class RequestUtil {

    /**
     * 运行日志
     */
    private static Log logger = LogFactory
            .getLog(RequestUtil.class);

    /**
     * Scheme prefix that purgeSrc puts in front of uri, so callers pass uri without a scheme.
     */
    private static final String HTTP_PROTOCOL_TYPE = "http://";

    /**
     * <p>
     * 描述：创建指定类型的对象并用参数填充
     * </p>
     *
     * @param clazz
     *            要创建的用户对象类型
     * @param parameters
     *            填充的参数
     * @return 填充后的对象
     * @throws Exception
     */
    public static Object populate(Class<?> clazz, Map<String, Object> parameters)
            throws Exception {
        // Needs an accessible no-argument constructor; any failure here propagates to the caller
        // as an Exception.
        Object bean = clazz.newInstance();
        return populate(bean, clazz, parameters);
    }

    /**
     * <p>
     * 描述：填充HTTP请求的用户对象
     * </p>
     *
     * @param bean
     *            要填充的用户对象
     * @param clazz
     *            要填充的用户对象类型
     * @param parameters
     *            填充的参数
     * @return 填充后的对象
     * @throws Exception
     */
    private static Object populate(Object bean, Class<?> clazz, Map<String, Object> parameters)
            throws Exception {
        // Recursion ends at Object or at null, which getSuperclass returns for interfaces and
        // primitives, so fields of Object itself are never touched.
        if (clazz == null || Object.class.equals(clazz)) {
            return bean;
        }
        // Superclass fields are filled before this class's own fields. ret is the same bean that
        // was passed in, handed back unchanged through every level.
        Object ret = populate(bean, clazz.getSuperclass(), parameters);

        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            Class<?> type = field.getType();
            String name = field.getName();
            // Map keys with no matching field are ignored, and a null value leaves the field at
            // its current value.
            if (parameters.containsKey(name)) {
                Object value = parameters.get(name);
                if (value != null) {
                    setFieldValue(bean, field, name, value, type);
                }
            }
        }
        return ret;
    }

    private static void setFieldValue(Object bean, Field field, String name,
            Object fieldValue, Class<?> type) throws IllegalAccessException {
        // Makes private fields writable, which every bean field handled here needs.
        field.setAccessible(true);

        // 如果是原始流
        if (InputStream.class.equals(type) && (fieldValue instanceof InputStream)) {
            field.set(bean, fieldValue);
            return;
        }

        // 不是原始流
        String value = fieldValue instanceof String[] ? ((String[]) fieldValue)[0] : (String) fieldValue;

        // 空的String仍然返回空的
        if (String.class.equals(type)) {
            field.set(bean, value);
            return;
        }
        // 对空值的特殊处理
        if ("".equals(value)) {
            // 空字符串无法转换为其他类型，因此不设置字段直接返回
            return;
        }

        // For example, "42" stores 42. Text like "abc", or a number outside the type's range,
        // throws NumberFormatException, which propagates out of populate.
        if (int.class.equals(type) || Integer.class.equals(type)) {
            field.set(bean, Integer.valueOf(value));
        }
        else if (Boolean.class.equals(type) || boolean.class.equals(type)) {
            // Boolean.valueOf does not throw: "true" in any letter case gives true, and every
            // other text gives false.
            field.set(bean, Boolean.valueOf(value));
        }
        else if (float.class.equals(type) || Float.class.equals(type)) {
            field.set(bean, Float.valueOf(value));
        }
        else if (short.class.equals(type) || Short.class.equals(type)) {
            field.set(bean, Short.valueOf(value));
        }
        else if (long.class.equals(type) || Long.class.equals(type)) {
            field.set(bean, Long.valueOf(value));
        }
        else if (char.class.equals(type) || Character.class.equals(type)) {
            // Only the first character is kept, so "xyz" stores 'x'.
            field.set(bean, Character.valueOf(value.charAt(0)));
        }
        else {
            // 未知对象
            logger.info("Can not populate type " + type.toString()
                    + ", name :" + name);
        }
    }

    /**
     * <p>
     * 描述：请求指定的HTTP资源
     * </p>
     *
     * @param uri
     *            请求的地址
     * @param src
     *            请求的资源
     * @return 请求成功返回true
     */
    public static boolean purgeSrc(String uri, String src) {
        // Success means only that a response stream was obtained; the body is not read. For error
        // statuses such as 404, getInputStream throws an IOException, which ends up as false.
        try {
            StringBuilder sbu = new StringBuilder(HTTP_PROTOCOL_TYPE);
            sbu.append(uri);
            sbu.append(src);
            URL url = new URL(sbu.toString());
            HttpURLConnection httpUrl = (HttpURLConnection) url.openConnection();
            // A two-second limit on both connecting and reading keeps a slow server from blocking
            // the caller for long.
            httpUrl.setConnectTimeout(2000);
            httpUrl.setReadTimeout(2000);
            httpUrl.getInputStream();
            return true;
        }
        catch (IOException e) {
            logger.error("Purge HTTP Resource error happen!", e);
            return false;
        }
    }
}
