/*
 * Hex encoding and decoding of byte arrays with Apache Commons Codec. It adds a single-byte
 * formatter and a sub-range variant that copies the range and reuses the array encoder.
 */
package com.galravio.tools;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

public class HexUntil {


    public static String toStr(byte[] bytes) {
        if (null == bytes || bytes.length == 0) {
            return "";
        }
       // false requests uppercase digits, so {0x0A} gives "0A".
       return  Hex.encodeHexString(bytes,false);
    }

    public static String toStr(byte b) {
        String hs = "";
        String stmp = "";
        // Single bytes come out as two lowercase digits; for example, 0x0A gives "0a".
        stmp = Integer.toHexString(b & 0XFF);
        if (stmp.length() == 1) {
            hs = hs + "0" + stmp;
        } else {
            hs = hs + stmp;
        }
        return hs;
    }

    public static String toStr(byte[] bytes, int offset, int len) {
        if (null == bytes || bytes.length == 0) {
            return "";
        }
        int length = bytes.length;
        int offsetLen = len + offset;
        // A range running past the end gives an empty string.
        if (offsetLen > length) {
            return "";
        }
        byte[] result = new byte[len];
        System.arraycopy(bytes, offset, result, 0, len);
        return toStr(result);
    }

    public static byte[] toArr(String str) {
        try {
            // An odd length or a non-hex character raises DecoderException, which is printed
            // before null is returned.
            return Hex.decodeHex(str);
        } catch (DecoderException e) {
            System.err.println("转化异常:" + e.getLocalizedMessage());
        }
        return null;
    }

}
