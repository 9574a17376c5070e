/*
 * Static helpers that find, check and decode a binary vehicle data packet held in a byte array. A
 * caller finds a packet start with getPosHead, which looks for two consecutive 0x23 bytes. It then
 * checks the frame with getCheckResult, which relies on CheckXor, copies out a region with getBody
 * and turns fields into values with the readers below. Each numeric reader takes big-endian
 * unsigned bytes starting at offset and scales the raw value. The two-byte readers map 65535 to
 * 99999, while the four-byte readers other than getLat and getLon map 0xFFFFFFFF to 0.
 */
package com.galravio.obd.resolve;

import com.galravio.tools.HexUntil;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ObdPacketUtil {

    private static final Logger logger = LoggerFactory.getLogger(ObdPacketUtil.class);

    /**
     * Returns the index of the first byte at or after offset that is 0x23 and is followed by
     * another 0x23. Returns -1 when data is null, when no such pair exists, or when offset is at
     * or past the last byte.
     */
    public static int getPosHead(byte[] data, int offset) {
        int posHead = -1;
        if (data == null) {
            return posHead;
        }
        for (int i = offset; i < data.length; i++) {
            byte first = data[i];
            // The last byte has no successor, so the pair test stops here rather than reading past
            // the end.
            if (i == data.length - 1) {
                break;
            }
            byte second = data[i + 1];
            if (first == 0x23 && second == 0x23) {
                posHead = i;
                break;
            }
        }

        return posHead;
    }

    /**
     * The packet spans pac_len bytes from offset, and its final byte holds the XOR of all bytes
     * before it. For example, the packet 0x23 0x23 0x00 passes, because 0x23 XOR 0x23 is 0x00.
     */
    public static boolean getCheckResult(byte[] data, int offset, int pac_len) {
        if (data == null) {
            return false;
        }

        // Index one past the packet's last byte; the array must reach at least this far, or the
        // check fails without computing anything.
        int len = offset + pac_len;

        if (data.length < len) {
            logger.info("ObdPacket length is failure");
            return false;
        }
        // 计算校验位之前数据的异或码
        int xorA = CheckXor(data, offset, pac_len - 1);
        // 获取包最后一个字节的异或码
        int xor = Byte.toUnsignedInt(data[len - 1]);

        if (xorA != xor) {
            logger.info("获取到的数据为：" + HexUntil.toStr(data));
            logger.info("ObdPacket xor error");
            return false;
        }
        return true;
    }

    /**
     * 计算异或码
     *
     * @param data     为字节数组源数据
     * @param offset   为规定的开始位置
     * @param data_len 若 offset + data_len 未超出数组长度，则结束位置为 offset + data_len，否则为 data_len
     * @return 异或结果的低 8 位
     */
    public static int CheckXor(byte[] data, int offset, int data_len) {

        int n = 0;
        // 判断是否存在原数据
        if (data == null) {
            return n;
        }

        int len = 0;

        // 判断规定的结束位置是否大于字节数组的长度
        if ((offset + data_len) > data.length) {
            len = data_len;
        } else {
            len = offset + data_len;

        }

        // 从开始位置异或到结束位置
        for (int i = offset; i < len; i++) {
            // Bytes are signed, so any byte of 0x80 or more sets the high bits of n. For example,
            // 0x80 XOR 0x01 leaves n as -127.
            n ^= data[i];
        }

        // Masking keeps only the low 8 bits, which turns -127 from the example above back into
        // 0x81 so it can be compared with an unsigned checksum byte.
        return n & 0xFF;
    }

    /**
     * Returns a new array of exactly len bytes copied from offset. If the source ends first, the
     * rest of the result stays zero, so the returned length never shows a short read.
     */
    public static byte[] getBody(byte[] data, int offset, int len) {

        if (data == null) {
            return null;
        }

        byte[] body = new byte[len];

        int dataLen = data.length;

        for (int i = 0; i < len; i++) {
            if ((offset + i) < dataLen) {
                body[i] = data[offset + i];
            } else {
                break;
            }
        }

        return body;
    }

    /**
     * Reads six bytes at offset as year, month, day, hour, minute and second, and writes the
     * resulting instant into the caller's Date, since nothing is returned. The time is taken in
     * the default time zone of Calendar.getInstance.
     */
    public static void fomatDate(byte[] data, int offset, Date dates) {

        int dataLen = data.length;

        // These defaults, which give midnight on 1 January 1970 local time, are used when fewer
        // than six bytes remain after offset.
        int year = 1970;
        int month = 0;
        int date = 1;
        int hour = 0;
        int minute = 0;
        int second = 0;

        boolean isException = false;

        if ((offset + 6) <= dataLen) {
            // The year byte counts years from 2000, so a byte value of n gives the year 2000 + n.
            year = ((data[offset]) + 2000);
            offset++;
            // Calendar months start at zero, so the one-based month byte is lowered by one.
            month = (data[offset] - 1);
            offset++;
            date = data[offset];
            offset++;
            hour = data[offset];
            offset++;
            minute = data[offset];
            offset++;
            second = data[offset];
            offset++;
        } else {
            isException = true;
            offset = offset + 6;
        }

        Calendar calendar = Calendar.getInstance();
        // set only replaces the listed fields, so the milliseconds come from the moment
        // getInstance was called.
        calendar.set(year, month, date, hour, minute, second);

        dates.setTime(calendar.getTime().getTime());
    }

    /**
     * Joins four unsigned big-endian bytes into one value and divides by 1,000,000. For example,
     * 0x07 0x27 0x0E 0x00 is 120000000, which gives 120.0.
     */
    public static double getLat(byte[] data, int offset) {
        /**
         * Byte.toUnsignedLong(data[offset]) 若不加此方法，当数值大于0x7F时会变为负数，左移后就不是原本的值了
         */
        long high_24 = Byte.toUnsignedLong(data[offset]) << 24;
        long high_16 = Byte.toUnsignedLong(data[offset + 1]) << 16;
        long high_8 = Byte.toUnsignedLong(data[offset + 2]) << 8;
        long low_8 = Byte.toUnsignedLong(data[offset + 3]);

        long lat = high_24 + high_16 + high_8 + low_8;

        return (double) lat / 1000000;
    }

    /**
     * Decoded the same way as getLat: a four-byte unsigned big-endian value divided by 1,000,000.
     */
    public static double getLon(byte[] data, int offset) {
        long high_24 = Byte.toUnsignedLong(data[offset]) << 24;
        long high_16 = Byte.toUnsignedLong(data[offset + 1]) << 16;
        long high_8 = Byte.toUnsignedLong(data[offset + 2]) << 8;
        long low_8 = Byte.toUnsignedLong(data[offset + 3]);

        long lon = high_24 + high_16 + high_8 + low_8;

        return (double) lon / 1000000;
    }

    /**
     * Reads a four-byte unsigned value and multiplies it by 0.1. The all-ones value 0xFFFFFFFF
     * becomes 0, so it yields 0.0 rather than a huge distance.
     */
    public static double getMileage(byte[] data, int offset) {
        long high_24 = Byte.toUnsignedLong(data[offset]) << 24;
        long high_16 = Byte.toUnsignedLong(data[offset + 1]) << 16;
        long high_8 = Byte.toUnsignedLong(data[offset + 2]) << 8;
        long low_8 = Byte.toUnsignedLong(data[offset + 3]);

        long mileage = high_24 + high_16 + high_8 + low_8;

        if (mileage == 0xFFFFFFFFL) {
            mileage = 0;
        }

        // Both factors are built from decimal strings, so the product is exact in decimal before
        // it is turned back into a double. For example, 12345 gives exactly 1234.5.
        BigDecimal b1 = new BigDecimal(Double.toString(mileage));
        BigDecimal b2 = new BigDecimal(Double.toString(0.1));

        return b1.multiply(b2).doubleValue();
    }

    /**
     * Reads a 16-bit unsigned value and multiplies it by 0.125. For example, 0x1F40 (8000) gives
     * 1000.0, while 65535 gives 99999 instead of being scaled.
     */
    public static double getRpm(byte[] data, int offset) {
        int high_8 = Byte.toUnsignedInt(data[offset]) << 8;
        int low_8 = Byte.toUnsignedInt(data[offset + 1]);

        double rpm = high_8 + low_8;

        if (rpm == 65535) {
            rpm = 99999;
        } else {
            BigDecimal b1 = new BigDecimal(Double.toString(rpm));
            BigDecimal b2 = new BigDecimal(Double.toString(0.125));

            rpm = b1.multiply(b2).doubleValue();
        }
        return rpm;
    }
    /**
     * Reads a 16-bit unsigned value and scales it by 0.05. As in the other two-byte readers, 65535
     * gives 99999.
     */
    public static double getFuelFlow(byte[] data, int offset) {
        int high_8 = Byte.toUnsignedInt(data[offset]) << 8;
        int low_8 = Byte.toUnsignedInt(data[offset + 1]);

        double oil = high_8 + low_8;

        if (oil == 65535) {
            oil = 99999;
        } else {
            BigDecimal b1 = new BigDecimal(Double.toString(oil));
            BigDecimal b2 = new BigDecimal(Double.toString(0.05));

            oil = b1.multiply(b2).doubleValue();
        }
        return oil;
    }

    /**
     * Reads a 16-bit value, scales it by 0.05 and subtracts 200, so a raw 4000 gives 0.0 and a raw
     * 0 gives -200.0. The raw value 65535 returns 99999 without the offset.
     */
    public static double getScrUp(byte[] data, int offset) {
        int high_8 = Byte.toUnsignedInt(data[offset]) << 8;
        int low_8 = Byte.toUnsignedInt(data[offset + 1]);

        double scrUp = high_8 + low_8;

        if (scrUp == 65535) {
            scrUp = 99999;
        } else {
            BigDecimal b1 = new BigDecimal(Double.toString(scrUp));
            BigDecimal b2 = new BigDecimal(Double.toString(0.05));

            // The offset is subtracted with plain double arithmetic after the exact decimal
            // product has been converted.
            scrUp = b1.multiply(b2).doubleValue() - 200;
        }
        return scrUp;
    }

    /**
     * Same decoding as getScrUp: a raw value times 0.05, minus 200, with 65535 giving 99999.
     */
    public static double getScrDown(byte[] data, int offset) {
        int high_8 = Byte.toUnsignedInt(data[offset]) << 8;
        int low_8 = Byte.toUnsignedInt(data[offset + 1]);

        double scrDown = high_8 + low_8;

        if (scrDown == 65535) {
            scrDown = 99999;
        } else {
            BigDecimal b1 = new BigDecimal(Double.toString(scrDown));
            BigDecimal b2 = new BigDecimal(Double.toString(0.05));

            scrDown = b1.multiply(b2).doubleValue() - 200;
        }
        return scrDown;
    }

    /**
     * Same decoding as getFuelFlow: a 16-bit value times 0.05, with 65535 giving 99999.
     */
    public static double getOnflow(byte[] data, int offset) {
        int high_8 = Byte.toUnsignedInt(data[offset]) << 8;
        int low_8 = Byte.toUnsignedInt(data[offset + 1]);

        double oil = high_8 + low_8;

        if (oil == 65535) {
            oil = 99999;
        } else {
            BigDecimal b1 = new BigDecimal(Double.toString(oil));
            BigDecimal b2 = new BigDecimal(Double.toString(0.05));

            oil = b1.multiply(b2).doubleValue();
        }
        return oil;
    }

    /**
     * Reads a 16-bit value, multiplies it by 0.03125 (1/32) and subtracts 273. For example, 0x2620
     * (9760) gives 305 - 273 = 32.0, while 65535 gives 99999.
     */
    public static double getScrInletTemp(byte[] data, int offset) {
        int high_8 = Byte.toUnsignedInt(data[offset]) << 8;
        int low_8 = Byte.toUnsignedInt(data[offset + 1]);

        double scrInletTemp = high_8 + low_8;

        if (scrInletTemp == 65535) {
            scrInletTemp = 99999;
        } else {
            BigDecimal b1 = new BigDecimal(Double.toString(scrInletTemp));
            BigDecimal b2 = new BigDecimal(Double.toString(0.03125));

            scrInletTemp = b1.multiply(b2).doubleValue() - 273;
        }
        return scrInletTemp;
    }

    /**
     * Same scaling as getScrInletTemp: the raw value divided by 32, minus 273.
     */
    public static double getScrExitTemp(byte[] data, int offset) {
        int high_8 = Byte.toUnsignedInt(data[offset]) << 8;
        int low_8 = Byte.toUnsignedInt(data[offset + 1]);

        double scrExitTemp = high_8 + low_8;

        if (scrExitTemp == 65535) {
            scrExitTemp = 99999;
        } else {
            BigDecimal b1 = new BigDecimal(Double.toString(scrExitTemp));
            BigDecimal b2 = new BigDecimal(Double.toString(0.03125));

            scrExitTemp = b1.multiply(b2).doubleValue() - 273;
        }
        return scrExitTemp;
    }

    /**
     * Reads a 16-bit value and multiplies it by 0.1, with 65535 giving 99999.
     */
    public static double getDpf(byte[] data, int offset) {
        int high_8 = Byte.toUnsignedInt(data[offset]) << 8;
        int low_8 = Byte.toUnsignedInt(data[offset + 1]);

        double dpf = high_8 + low_8;

        if (dpf == 65535) {
            dpf = 99999;
        } else {
            BigDecimal b1 = new BigDecimal(Double.toString(dpf));
            BigDecimal b2 = new BigDecimal(Double.toString(0.1));

            dpf = b1.multiply(b2).doubleValue();
        }
        return dpf;
    }

    /**
     * Reads a four-byte unsigned value and multiplies it by 0.5. The value is held as a double,
     * and 4294967295 is exact in a double, so the all-ones comparison still matches and gives 0.
     */
    public static double getTFC(byte[] data, int offset) {
        long high_24 = Byte.toUnsignedLong(data[offset]) << 24;
        long high_16 = Byte.toUnsignedLong(data[offset + 1]) << 16;
        long high_8 = Byte.toUnsignedLong(data[offset + 2]) << 8;
        long low_8 = Byte.toUnsignedLong(data[offset + 3]);

        double TFC = high_24 + high_16 + high_8 + low_8;

        if (TFC == 0XFFFFFFFFL) {
            TFC = 0;
        } else {
            BigDecimal b1 = new BigDecimal(Double.toString(TFC));
            BigDecimal b2 = new BigDecimal(Double.toString(0.5));

            TFC = b1.multiply(b2).doubleValue();
        }

        return TFC;
    }

    /**
     * Reads a four-byte unsigned value and multiplies it by 0.01, so 12345 gives 123.45. The
     * all-ones value gives 0.
     */
    public static double getUreaInjection(byte[] data, int offset) {
        long high_24 = Byte.toUnsignedLong(data[offset]) << 24;
        long high_16 = Byte.toUnsignedLong(data[offset + 1]) << 16;
        long high_8 = Byte.toUnsignedLong(data[offset + 2]) << 8;
        long low_8 = Byte.toUnsignedLong(data[offset + 3]);

        double ureaInjection = high_24 + high_16 + high_8 + low_8;

        if (ureaInjection == 0XFFFFFFFFL) {
            ureaInjection = 0;
        } else {
            BigDecimal b1 = new BigDecimal(Double.toString(ureaInjection));
            BigDecimal b2 = new BigDecimal(Double.toString(0.01));

            ureaInjection = b1.multiply(b2).doubleValue();
        }

        return ureaInjection;
    }

    /**
     * Returns the raw four-byte unsigned value without scaling, and maps only 0xFFFFFFFF to 0.
     */
    public static long getUreaTotal(byte[] data, int offset) {
        long high_24 = Byte.toUnsignedLong(data[offset]) << 24;
        long high_16 = Byte.toUnsignedLong(data[offset + 1]) << 16;
        long high_8 = Byte.toUnsignedLong(data[offset + 2]) << 8;
        long low_8 = Byte.toUnsignedLong(data[offset + 3]);

        long ureaTotal = high_24 + high_16 + high_8 + low_8;

        if (ureaTotal == 0XFFFFFFFFL) {
            ureaTotal = 0;
        }

        return ureaTotal;
    }

    /**
     * Uses the same temperature decoding as the SCR readers: the raw value divided by 32, minus
     * 273, with 65535 giving 99999.
     */
    public static double getDpfEgt(byte[] data, int offset) {
        int high_8 = Byte.toUnsignedInt(data[offset]) << 8;
        int low_8 = Byte.toUnsignedInt(data[offset + 1]);

        double dpfEgt = high_8 + low_8;

        if (dpfEgt == 65535) {
            dpfEgt = 99999;
        } else {
            BigDecimal b1 = new BigDecimal(Double.toString(dpfEgt));
            BigDecimal b2 = new BigDecimal(Double.toString(0.03125));

            dpfEgt = b1.multiply(b2).doubleValue() - 273;
        }
        return dpfEgt;
    }
}
