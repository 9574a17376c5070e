/*
 * Uses reflection on a sample object to generate Java source for two methods, then splices that
 * source into the class's .java file. The first, changeBytes(), packs the object's fields into a
 * byte array; the second, changeObj(byte[]), reads them back. createToBytes walks the declared
 * fields once and, for each supported type, feeds matching write and read statements into parallel
 * buffers, so both methods use the same field order and widths. writeBytesEnd and changeInfoEnd
 * assemble the two methods. writeFile then uses find to write over the file from its last closing
 * brace, which is why the assembled text ends by restoring that brace.
 */
package com.galravio.tools;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 利用Object obj生成此注入对象bytes的必要方法。
 * 该代码只用于生成对象内写好所需方法，生成结果追加到java文件末尾
 * 此类生成方法为bytes to object &object to bytes
 *
 */
public class SerializeChange {
	private final static String NEWLINE = "\n";
	private final static String PREFIX = "public byte[] changeBytes() {" + "\n";
	private final static String RESULT = "return bytes;" + "\n";
	/**
	 * Closes each generated method and the class, and its first byte is also the marker find
	 * searches for when choosing where to insert.
	 */
	private final static String SUFFIX = "}";
	private final static String RW = "rw";
	private final static String SPACE = " ";
	
	/**组合字符串     this prv
	 * @param str
	 * @return
	 */
	private static String combinationThis(String str) {
		// Generated statements refer to fields as this.name, keeping them distinct from the locals
		// name + Bytes and name + Len that the String case declares.
		return "this." + str;
	}
	
	
	/**因为方法太多了，这里提供一个统一方法，如需其他方法自己再从这个方法扩展
	 * @param obj
	 * @param path
	 */
	public static void createMethods(Object obj, String path) {
		// createToBytes emits both the writer and the reader, so one call adds both methods to the
		// file.
		createToBytes(obj,path);
	}
	
	
	/**int
	 * @param bodyStr
	 * @param headStr
	 * @param properties
	 */
	private static void writeBytesInt(StringBuffer bodyStr, StringBuffer headStr, String properties) {
		// Each fixed-width writer adds three things: a statement that stores the field at offset,
		// a step of offset by the width, and the same width added to the len expression so the
		// allocated array fits exactly; an int takes 4 bytes.
		bodyStr.append(getSpaceStr(8) + "ConvUntil.setIntNetOrder(bytes, offset, " + combinationThis(properties) + ");" + NEWLINE);
		bodyStr.append(getSpaceStr(8) + "offset = offset + 4;" + NEWLINE);
		headStr.append(" + 4");
	}

	/**long 
	 * @param bodyStr
	 * @param headStr
	 * @param properties
	 */
	private static void writeBytesLong(StringBuffer bodyStr, StringBuffer headStr, String properties) {
		// A long takes 8 bytes, the same step the matching reader in createToBytes advances by.
		bodyStr.append(getSpaceStr(8) + "ConvUntil.setLongNetOrder(bytes, offset, " + combinationThis(properties) + ");" + NEWLINE);
		bodyStr.append(getSpaceStr(8) + "offset = offset + 8;" + NEWLINE);
		headStr.append(" + 8");
	}
	
	/**byte
	 * @param bodyStr
	 * @param headStr
	 * @param properties
	 */
	private static void writeBytesByte(StringBuffer bodyStr, StringBuffer headStr, String properties) {
		// A byte is stored straight into the array with no helper call and adds 1 to len.
		bodyStr.append(getSpaceStr(8) + "bytes[offset] = " + combinationThis(properties) + ";" + NEWLINE);
		bodyStr.append(getSpaceStr(8) + "offset = offset + 1;" + NEWLINE);
		headStr.append(" + 1");
	}

	/**double
	 * @param bodyStr
	 * @param headStr
	 * @param properties
	 */
	private static void writeBytesDouble(StringBuffer bodyStr, StringBuffer headStr, String properties) {
		// A double takes 8 bytes, matching the offset step of its reader.
		bodyStr.append(getSpaceStr(8) + "ConvUntil.setDoubleNetOrder(bytes, offset, " + combinationThis(properties) + ");" + NEWLINE);
		bodyStr.append(getSpaceStr(8) + "offset = offset + 8;" + NEWLINE);
		headStr.append(" + 8");
	}
	
	/**String
	 * @param bodyStr
	 * @param headStr
	 * @param titleStr
	 * @param properties
	 */
	private static void writeBytesString(StringBuffer bodyStr, StringBuffer headStr, StringBuffer titleStr, String properties) {
		// A String is written as a 4-byte length followed by its raw bytes; a field holding "ab"
		// under a one-byte-per-character default charset adds 4 + 2 = 6 bytes.
		String pro = combinationThis(properties);
		String proBytes = properties + "Bytes";
		String proBytesLen = properties + "Len";
		// The getBytes call goes into titleStr, which writeBytesEnd places before the len line,
		// because the len expression reads name + Bytes.length and that local must already exist.
		titleStr.append(getSpaceStr(8) + "byte[] " + proBytes + " = " + pro + ".getBytes();" + NEWLINE);
		bodyStr.append(getSpaceStr(8) + "int " + proBytesLen + " = " + proBytes + ".length;" + NEWLINE);
		bodyStr.append(getSpaceStr(8) + "ConvUntil.setIntNetOrder(bytes, offset, " + proBytesLen + ");" + NEWLINE);
		bodyStr.append(getSpaceStr(8) + "offset = offset + 4;" + NEWLINE);
		bodyStr.append(getSpaceStr(8) + "System.arraycopy(" + proBytes + ", 0, bytes, offset, " + proBytesLen + ");" + NEWLINE);
		bodyStr.append(getSpaceStr(8) + "offset = offset + " + proBytesLen + ";" + NEWLINE);
		headStr.append(" + 4 + " + proBytes + ".length");
	}
	
	
	
	/**字符串拼接
	 * @param bodyStr
	 * @param properties
	 */
	private static void changeInfoString(StringBuffer bodyStr, String properties) {
		// This mirrors writeBytesString: it reads the 4-byte length, copies that many bytes from
		// offset into a new array and builds the String from them. Both sides use the platform
		// default charset, so writer and reader must run with the same default.
		String pro = combinationThis(properties);
		String proLenInt = properties + "Len";
		String proByte = properties + "Bytes";
		bodyStr.append(getSpaceStr(8) + "int " + proLenInt + " = " + "ConvUntil.getIntNetOrder(bytes, offset);" + NEWLINE);
		bodyStr.append(getSpaceStr(8) + "offset = offset + 4;" + NEWLINE);
		bodyStr.append(getSpaceStr(8) + "byte[] " + proByte + " = new byte[" + proLenInt + "];" + NEWLINE);
		bodyStr.append(getSpaceStr(8) + "System.arraycopy(bytes, offset, " + proByte + ", 0, " + proLenInt + ");" + NEWLINE);
		bodyStr.append(getSpaceStr(8) + "offset = offset + " + proLenInt + ";" + NEWLINE);
		bodyStr.append(getSpaceStr(8) + pro + " = " + "new String(" + proByte + ");" + NEWLINE);
	}
	
	/**bytes to object 方法头
	 * @param str
	 * @return
	 */
	private static String changeInfoMethods(String str) {
		// Returns the fixed header of the generated reader, which fills the receiving instance in
		// place rather than returning a new object.
		return "public void changeObj(byte[] bytes) {" + NEWLINE;
	}
	
	/**bytes to object result
	 * @param str
	 * @return
	 */
	private static String changeInfoResult(String str) {
		return "return " + str + ";";
	} 
	
	/**方法体结尾
	 * @param headStr
	 * @param bodyStr
	 * @param titleStr
	 * @return
	 */
	private static String writeBytesEnd(StringBuffer headStr, StringBuffer bodyStr, StringBuffer titleStr) {
		// Finishes the len expression started in createToBytes, for example "int len = 0 + 4 + 8;"
		// for an int and a long, then declares the array and offset the body statements use.
		headStr.append(";" + NEWLINE);
		headStr.append(getSpaceStr(8) + "byte[] bytes = new byte[len];" + NEWLINE);
		headStr.append(getSpaceStr(8) + "int offset = 0;" + NEWLINE);
		StringBuffer resultStr = new StringBuffer(NEWLINE);
		resultStr.append(getSpaceStr(4) + PREFIX);
		// Order matters: String locals from titleStr first, then len and the array, then the
		// writes, then the return.
		resultStr.append(titleStr.toString());
		resultStr.append(headStr.toString());
		resultStr.append(bodyStr.toString());
		resultStr.append(getSpaceStr(8) + RESULT); //return
		resultStr.append(getSpaceStr(4) + SUFFIX + NEWLINE);
		return resultStr.toString();
	}
	
	/**方法体结尾，同时补上类的结束括号
	 * @param headStr
	 * @param bodyStr
	 * @param str
	 * @return
	 */
	private static String changeInfoEnd(StringBuffer headStr, StringBuffer bodyStr, String str) {
		// The reader needs no length pass, so its head holds only the offset declaration prepared
		// in createToBytes.
		StringBuffer resultStr = new StringBuffer(NEWLINE);
		resultStr.append(getSpaceStr(4) + changeInfoMethods(str));
		resultStr.append(headStr.toString());
		resultStr.append(bodyStr.toString());
		resultStr.append(getSpaceStr(4) + SUFFIX + NEWLINE);
		// This extra brace replaces the class's closing brace that writeFile writes over at the
		// insertion point.
		resultStr.append(SUFFIX);
		return resultStr.toString();
	}
	
	/**object to bytes生成方法
	 * @param obj
	 * @param path
	 */
	private static void createToBytes(Object obj, String path) {
		// Only fields declared directly on the object's class are seen; inherited fields are not
		// included in either method.
		Class clazz = obj.getClass();
		String className = clazz.getSimpleName();
		Field[] properties = clazz.getDeclaredFields();
		// With no declared fields the file is left untouched; if every field is static or final,
		// both methods are still generated, with len = 0 and empty bodies.
		if (properties == null || properties.length == 0) {
			return; 
		}
		
		//需要整合的信息
		StringBuffer headStr = new StringBuffer();
		StringBuffer bodyStr = new StringBuffer();
		StringBuffer titleStr = new StringBuffer();
		StringBuffer headObjStr = new StringBuffer();
		StringBuffer bodyObjStr = new StringBuffer();
		// len is built as one arithmetic expression rather than a computed number, because String
		// sizes are only known when the generated code runs.
		headStr.append(getSpaceStr(8) + "int len = 0");
		headObjStr.append(getSpaceStr(8) + "int offset = 0;" + NEWLINE);
		
		for (Field pro : properties) {
			// Static and final fields (constants, serialVersionUID) are neither written nor read.
			if (Modifier.isStatic(pro.getModifiers()) || Modifier.isFinal(pro.getModifiers())) {
				continue;
			}
			pro.setAccessible(true);
			String proName = pro.getName();
			String proType = pro.getType().getName();
			// Types are matched by name, so int, long and double share a case with their wrappers,
			// while byte has no wrapper case. Any other type falls to default and is left out of
			// both methods, which keeps the two layouts in step.
			switch (proType) {
			case "int":
			case "java.lang.Integer":
				writeBytesInt(bodyStr, headStr, proName);
				bodyObjStr.append(getSpaceStr(8) + combinationThis(proName) + " = " + "ConvUntil.getIntNetOrder(bytes, offset);" + NEWLINE);
				bodyObjStr.append(getSpaceStr(8) + "offset = offset + 4;" + NEWLINE);
				break;
			case "long":
			case "java.lang.Long":
				writeBytesLong(bodyStr, headStr, proName);
				bodyObjStr.append(getSpaceStr(8) + combinationThis(proName) + " = " + "ConvUntil.getLongNetOrder(bytes, offset);" + NEWLINE);
				bodyObjStr.append(getSpaceStr(8) + "offset = offset + 8;" + NEWLINE);
				break;
			case "byte":
				writeBytesByte(bodyStr, headStr, proName);
				bodyObjStr.append(getSpaceStr(8) + combinationThis(proName) + " = " + "bytes[offset];" + NEWLINE);
				bodyObjStr.append(getSpaceStr(8) + "offset = offset + 1;" + NEWLINE);
				break;
			case "double":
			case "java.lang.Double":
				writeBytesDouble(bodyStr, headStr, proName);
				bodyObjStr.append(getSpaceStr(8) + combinationThis(proName) + " = " + "ConvUntil.getDoubleNetOrder(bytes, offset);" + NEWLINE);
				bodyObjStr.append(getSpaceStr(8) + "offset = offset + 8;" + NEWLINE);
				break;
			case "java.lang.String":
				SerializeChange.writeBytesString(bodyStr, headStr, titleStr, proName);
				SerializeChange.changeInfoString(bodyObjStr, proName);
				break;

			default:
				break;
			}
			
		}
		
		// The writer text precedes the reader text in the output.
		String bytesStr = writeBytesEnd(headStr, bodyStr, titleStr);
		String infoStr = changeInfoEnd(headObjStr,bodyObjStr, className);
		StringBuffer lastStr = new StringBuffer();
		lastStr.append(bytesStr);
		lastStr.append(infoStr);
		writeFile(lastStr.toString(), path);
	}
	
	/**增加空格
	 * @param num
	 * @return
	 */
	private static String getSpaceStr(int num) {
		// Returns num spaces; 4 indents a generated method header and 8 indents its statements.
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < num; i++) {
			result.append(SPACE);
		}
		return result.toString();
	}
	
	/**写入文件
	 * @param string
	 * @param path
	 */
	private static void writeFile(String string, String path) {
		// Errors while opening, seeking or writing are printed and swallowed, so the caller gets
		// no signal of failure.
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(path, RW);
			// Writing starts at the last '}' and replaces it and the bytes after it; the file is
			// not truncated, so any older bytes beyond the new end remain.
			long endPo = find(raf);
			raf.seek(endPo);
			raf.write(string.getBytes());
			raf.close();
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
		}
	}
	
	
	
	/**从文件末尾向前查找最后一个 "}" 的位置
	 * @param raf
	 * @return
	 * @throws Exception
	 */
	private static long find(RandomAccessFile raf) throws Exception {
		// Scans backwards one byte at a time; the first read at raf.length() is past the end and
		// returns -1, so the real search begins at the last byte. Without any '}', the loop ends
		// and 0 is returned.
		long length = raf.length();
		while (length > 0) {
			raf.seek(length);
			int readByte = raf.read();
			byte[] endBytes = SUFFIX.getBytes();
			if (readByte == endBytes[0]) {
				return length;
			}
			length--;
		}
		return length;
	}
	
	/**
	 * Runs the generator on a fresh Info instance against a fixed path to that class's source,
	 * which must already end with the class's closing brace.
	 */
	public static void main(String[] args) {
		Info info = new Info();
		String path = "E:\\xiangmu\\sip\\tools\\src\\main\\java\\com\\bsj\\tools\\Info.java";
		createMethods(info, path);
	}
}
