/*
 * Converts lists to strings and to packed binary. listToByteArray sizes its buffer with
 * getCountOfBytes and then writes each element in the same order. Both passes identify boxed
 * primitives with getType, which reads the wrapper class's static TYPE field. The size rules and
 * the write rules must classify every element the same way, or the buffer would be too small or
 * keep trailing zeros. parseIllegalInt separately filters numeric tokens out of a comma-separated
 * string.
 */
package com.lenovo.lps.userservice.utils;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.util.CollectionUtils;

public class ListUtils {

	/**
	 * Elements are joined with ", " and nothing is appended after the last one. An empty list
	 * gives an empty string.
	 */
	public static String listToString(final List<String> ls) {
		StringBuffer sb = new StringBuffer();

		for (Iterator<String> itr = ls.iterator(); itr.hasNext();) {
			String tmp = itr.next();
			sb.append(tmp);

			if (itr.hasNext()) {
				sb.append(", ");
			}
		}

		return sb.toString();
	}

	/**
	 * 从限定好格式的字符串中解析出整数<br>
	 * 
	 * @param src
	 *            格式: ",d,d,d,d,d,d,"样式,如：",1,,,23,45,2,,,,"
	 * @return 以", "分隔的可解析为long的数字串
	 */
	public static String parseIllegalInt(String src) {
		// String.split drops trailing empty tokens. For example, ",1,,,23,45,2,,,," gives ["",
		// "1", "", "", "23", "45", "2"], and only the tokens that Long.parseLong accepts are kept,
		// giving "1, 23, 45, 2".
		String[] numbers = src.split(",");
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < numbers.length; i++) {
			String tmp = numbers[i];

			try {
				Long.parseLong(tmp);

				sb.append(tmp);
				if (i < numbers.length - 1) {
					sb.append(", ");
				}
			} catch (NumberFormatException nfe) {
				// A valid token that is not last has already added ", ". When the last token is
				// invalid, that separator is removed here. For example, "1,x" first builds "1, "
				// and then trims it to "1".
				if (i == numbers.length - 1) {
					// 去掉末尾多余的分隔符
					int lastComma = sb.lastIndexOf(",");
					if (lastComma >= 0) {
						sb.delete(lastComma, sb.length());
					}
				}
			}
		}
		return sb.toString();
	}

	/**
	 * 将含有任意类型的列表转换为二进制字节数组，大端排序
	 * 
	 * @param data
	 * @return
	 */
	public static byte[] listToByteArray(final List data) {
		// The array is sized exactly to the total byte count. Nulls and unsupported types count 0
		// and are also skipped when writing, so the writes fill the array exactly.
		byte[] temp = new byte[getCountOfBytes(data)];

		// The wrapped buffer is backed by temp and starts big-endian, so multi-byte numbers are
		// written with the most significant byte first.
		ByteBuffer bbuf = MappedByteBuffer.wrap(temp);

		for (Iterator itr = data.iterator(); itr.hasNext();) {
			Object obj = itr.next();

			if (obj == null) {
				// 空格过的字段未null值,即空值
				continue;
			}

			if (obj instanceof String) {
				// String bytes use the platform default charset here and in getCountOfBytes, so
				// the counted and written lengths agree.
				bbuf.put(((String) obj).getBytes());
			} else if (obj instanceof byte[]) {
				bbuf.put((byte[]) obj);
			} else if ("byte".equals(getType(obj))) {
				bbuf.put(((Byte) obj).byteValue());
			} else if ("long".equals(getType(obj))) {
				bbuf.putLong(((Long) obj).longValue());
			} else if ("short".equals(getType(obj))) {
				bbuf.putShort(((Short) obj).shortValue());
			} else if ("int".equals(getType(obj))) {
				bbuf.putInt(((Integer) obj).intValue());
			} else if ("float".equals(getType(obj))) {
				bbuf.putFloat(((Float) obj).floatValue());
			} else if ("double".equals(getType(obj))) {
				bbuf.putDouble(((Double) obj).doubleValue());
			} else if ("char".equals(getType(obj))) {
				bbuf.putChar(((Character) obj).charValue());
			}
		}

		// This returns the backing array temp itself, now filled, not a copy.
		byte[] result = bbuf.array();

		return result;
	}

	/**
	 * 获取列表中每一个对象的类型
	 * 
	 * @param ls
	 * @return List<String> 每一个对象的类型
	 */
	public static List getTypes(List ls) {
		// Returns null, not an empty list, when the input is null or empty.
		if (CollectionUtils.isEmpty(ls)) {
			return null;
		}

		Iterator itr = ls.iterator();

		List rs = new ArrayList();

		while (itr.hasNext()) {
			Object o = itr.next();
			String t = getType(o);

			rs.add(t);
		}

		return rs;
	}

	/**
	 * 获取列表中总共占的字节数
	 * 
	 * @param ls
	 * @return int 列表中总共占的字节数
	 */
	public static int getCountOfBytes(List ls) {
		if (CollectionUtils.isEmpty(ls)) {
			return 0;
		}

		Iterator itr = ls.iterator();

		int rs = 0;

		while (itr.hasNext()) {
			Object o = itr.next();
			// The element is typed as Object, so this calls the per-object overload, not this list
			// overload recursively.
			int t = getCountOfBytes(o);

			rs += t;
		}

		return rs;
	}

	/**
	 * 获取对象占的字节数
	 * 
	 * @param obj
	 * @return int 对象占的字节数
	 */
	public static int getCountOfBytes(Object obj) {
		// The byte sizes match the ByteBuffer put methods used in listToByteArray. A Boolean or
		// any other type without a size rule counts 0. For example, the list in main gives
		// 1+2+2+8+4+4+8+0+5 = 34.
		if (obj == null) {
			return 0;
		}

		if (obj instanceof String) {
			return ((String) obj).getBytes().length;
		} else if (obj instanceof byte[]) {
			return ((byte[]) obj).length;
		} else if ("byte".equals(getType(obj))) {
			return 1;
		} else if ("long".equals(getType(obj))) {
			return 8;
		} else if ("short".equals(getType(obj))) {
			return 2;
		} else if ("int".equals(getType(obj))) {
			return 4;
		} else if ("float".equals(getType(obj))) {
			return 4;
		} else if ("double".equals(getType(obj))) {
			return 8;
		} else if ("char".equals(getType(obj))) {
			return 2;
		} else {
			return 0;
		}
	}

	/**
	 * 获取对象的类型
	 * 
	 * @param obj
	 * @return String 对象的类型
	 */
	public static String getType(Object obj) {
		if (obj instanceof String) {
			return "String";
		} else if (obj instanceof byte[]) {
			return "byte[]";
		} else {
			String rs = null;
			// A null obj reaches getClass. Callers in this class skip nulls before calling
			// getType.
			Class<?> clazz = obj.getClass();
			try {
				// Wrapper classes declare a static TYPE holding the primitive class, whose string
				// form is "int", "long" and so on. Any other class has no such field, so null is
				// returned after the stack trace is printed.
				Field type = clazz.getDeclaredField("TYPE");
				rs = type.get(obj) + "";
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}

			return rs;
		}
	}

	public static void main(String[] args) {
		List ls = new ArrayList();

		byte varByte = 0;
		ls.add(varByte);

		char varChar = 0;
		ls.add(varChar);

		short varShort = 0;
		ls.add(varShort);

		long varLong = 0L;
		ls.add(varLong);

		int varInt = 0;
		ls.add(varInt);

		float varFloat = 0.0f;
		ls.add(varFloat);

		double varDouble = 0.0;
		ls.add(varDouble);

		boolean varBoolean = false;
		ls.add(varBoolean);

		byte varByteArr[] = "abcde".getBytes();
		ls.add(varByteArr);

		int countOfBytes = getCountOfBytes(ls);

		System.out.println(countOfBytes);

		byte[] buffer = new byte[5];

		if (buffer instanceof byte[]) {
			System.out.println("TRUE");
		}
	}

}
