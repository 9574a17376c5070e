/*
 * Wraps a record body into a frame and unwraps it again. A frame is the fixed head bytes, an
 * optional two-byte version mark, a two-byte length, the body and one tail byte. doVersionPackage
 * always writes the version mark, while doAnalyzePackage accepts frames with or without it and
 * checks the head, total length and tail. doAnalyzeVersion runs only the head and version checks
 * and reports whether the mark is present.
 */
package com.galravio.obd.common.storage.util;

import com.galravio.tools.ConvUntil;

/**
 * <p>
 * Description:车辆数据文件工具(数据打包与拆包)
 * </p>
 *
 */
public class FileContent {
    
    public final static byte HEAD_ARR[] = {0x66,0x66};
    public final static byte TAIL_ARR[] = {0x0d};
    public final static byte VERSION_ARR[] = {0x5b,0x5d};
    
    /**
     * 数据拼装
     * @param b
     * @return
     */
    public static byte[] doVersionPackage(byte[] b)
    {
        if(b == null)
        {
            return null;
        }
        // The first 8 bytes of the input are dropped and only the rest becomes the body, so the
        // input must hold at least 8 bytes; e.g. a 20-byte input gives contentLen 12 and a frame
        // of 2 + 2 + 2 + 12 + 1 = 19 bytes.
        int contentLen = b.length-8;
        int len = HEAD_ARR.length + VERSION_ARR.length + 2 + contentLen + TAIL_ARR.length;
        
        byte array[] = new byte[len];
        int offset = 0;
        
        System.arraycopy(HEAD_ARR, 0, array, offset, HEAD_ARR.length);
        offset += HEAD_ARR.length;
        System.arraycopy(VERSION_ARR, 0, array, offset, VERSION_ARR.length);
        offset += VERSION_ARR.length;
        // The body length goes into the two bytes after the version mark through
        // ConvUntil.setShortNetOrder, and doAnalyzePackage reads it from that same position with
        // ConvUntil.getShortNetOrder.
        ConvUntil.setShortNetOrder(array, offset, contentLen);
        offset += 2;
        System.arraycopy(b, 8, array, offset, contentLen);
        offset += contentLen;
        array[offset] = TAIL_ARR[0];
        offset += 1;
        
        return array;
    }
    
    /**
     * 数据拆包
     * @param array
     * @return
     * @throws Exception 
     */
    public static byte[] doAnalyzePackage(byte array[]) throws Exception
    {
        if(array == null)
        {
            return null;
        }
        boolean hasVersion = false;
        int len = array.length;
        
        int offset = 0;
        if(offset+HEAD_ARR.length <= len)
        {
            int head_1 = array[offset++];
            int head_2 = array[offset++];
            if(head_1 != HEAD_ARR[0] || head_2 != HEAD_ARR[1])
            {
                throw new Exception("\u5934\u4e0d\u5bf9.");
            }
        }
        if(offset+VERSION_ARR.length <= len)
        {
            int version_1 = array[offset];
            int version_2 = array[offset+1];
            // The version mark is optional: when the next two bytes do not match it, offset stays
            // put and those bytes are read as the length field instead.
            if(version_1 == VERSION_ARR[0] && version_2 == VERSION_ARR[1])
            {
                offset += VERSION_ARR.length;
                hasVersion = true;
            }
        }
        int contentLen = ConvUntil.getShortNetOrder(array, offset);
        offset += 2;
        
        // The whole array must be exactly one frame; e.g. with a 12-byte body a versioned frame
        // must be 19 bytes and an unversioned one 17, and any extra or missing bytes are rejected
        // here before the body is copied.
        if(len != HEAD_ARR.length+(hasVersion?VERSION_ARR.length:0)+2+contentLen+TAIL_ARR.length)
        {
            throw new Exception("\u6570\u636e\u957f\u5ea6\u9519\u8bef.");
        }
        int bodyLen = contentLen;
        byte bodyArr[] = new byte[bodyLen];
        System.arraycopy(array, offset, bodyArr, 0, bodyLen);
        offset += bodyLen;
        
        int tail = array[offset++];
        if(tail != TAIL_ARR[0])
        {
            throw new Exception("\u5c3e\u4e0d\u5bf9.");
        }
        return bodyArr;
        
    }
    
    /**
     * 解析是否有版本标识
     * @param array
     * @return
     * @throws Exception 
     */
    public static int doAnalyzeVersion(byte array[]) throws Exception
    {
        if(array == null)
        {
            return 0;
        }
        int version = 0;
        int len = array.length;
        
        int offset = 0;
        if(offset+HEAD_ARR.length <= len)
        {
            int head_1 = array[offset++];
            int head_2 = array[offset++];
            if(head_1 != HEAD_ARR[0] || head_2 != HEAD_ARR[1])
            {
                throw new Exception("\u5934\u4e0d\u5bf9.");
            }
        }
        if(offset+VERSION_ARR.length <= len)
        {
            int version_1 = array[offset];
            int version_2 = array[offset+1];
            if(version_1 == VERSION_ARR[0] && version_2 == VERSION_ARR[1])
            {
                version = 1;
                offset += VERSION_ARR.length;
            }
        }
        return version;
    }
}
