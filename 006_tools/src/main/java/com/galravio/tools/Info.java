/*
 * Holds eight values of mixed type and converts them to and from one big-endian byte array with
 * the ConvUntil readers and writers. changeBytes writes the fields in a fixed order, each string
 * preceded by its 4-byte length. changeObj reads them back in exactly that order, so the two
 * methods must change together. main round-trips a sample object.
 */
package com.galravio.tools;

//包含多种类型字段的对象，可与byte数组互相转换
public class Info {

    /**
     * 定义整数
     */
    private int num;
    /**
     * 定义文本
     */
    private String text;
    /**
     * 定义长数字
     */
    private long longValue;
    /**
     * 定义Long对象
     */
    private Long longObject;
    /**
     * 定义单字节
     */
    private byte flag;
    /**
     * 定义第二个长数字
     */
    private long longValue2;
    /**
     * 第二个文本
     */
    private String description;
    /**
     * 定义Integer对象
     */
    private Integer level;

    public Integer getH() {
        return level;
    }

    public void setH(Integer level) {
        this.level = level;
    }

    public int getA() {
        return num;
    }

    public void setA(int num) {
        this.num = num;
    }

    public String getB() {
        return text;
    }

    public void setB(String text) {
        this.text = text;
    }

    public long getC() {
        return longValue;
    }

    public void setC(long longValue) {
        this.longValue = longValue;
    }

    public Long getD() {
        return longObject;
    }

    public void setD(Long longObject) {
        this.longObject = longObject;
    }

    public byte getE() {
        return flag;
    }

    public void setE(byte flag) {
        this.flag = flag;
    }

    public long getF() {
        return longValue2;
    }

    public void setF(long longValue2) {
        this.longValue2 = longValue2;
    }

    public String getG() {
        return description;
    }

    public void setG(String description) {
        this.description = description;
    }

    /**
     * 把对象变成byte数组
     *
     * @return
     */
    public byte[] changeBytes() {
        // getBytes here and new String in changeObj both use the platform default charset, so a
        // round trip is consistent only under the same charset. A null text, description,
        // longObject or level throws NullPointerException.
        byte[] bBytes = text.getBytes();
        byte[] gBytes = description.getBytes();
        // 4字节整数 + 4字节文本长度
        int len = 8 + bBytes.length + 8 + 8 + 1 + 8  + 4 + gBytes.length + 4;
        // The total is 41 bytes plus both string lengths. Example: text "ab" with an empty
        // description gives 43 bytes.
        byte[] bytes = new byte[len];
        int offset = 0;
        ConvUntil.setIntNetOrder(bytes, offset, num);
        offset += 4;
        int bLen = bBytes.length;
        ConvUntil.setIntNetOrder(bytes, offset, bLen);
        offset += 4;
        System.arraycopy(bBytes, 0, bytes, offset, bLen);
        offset += bLen;

        ConvUntil.setLongNetOrder(bytes, offset, longValue);
        offset += 8;

        // longObject is unboxed to long here.
        ConvUntil.setLongNetOrder(bytes, offset, longObject);
        offset += 8;

        bytes[offset] = flag;
        offset += 1;

        ConvUntil.setLongNetOrder(bytes, offset, longValue2);
        offset += 8;

        int gLen = gBytes.length;
        ConvUntil.setIntNetOrder(bytes, offset, gLen);
        offset += 4;
        System.arraycopy(gBytes, 0, bytes, offset, gLen);
        offset += gLen;

        // level is unboxed and widened to long; only its low 32 bits are written.
        ConvUntil.setIntNetOrder(bytes, offset, level);
        offset += 4;
        return bytes;
    }

    /**
     * byte数组转成对象
     *
     * @param bytes
     */
    public void changeObj(byte[] bytes) {
        int offset = 0;
        // A missing int comes back as 0 from getIntNetOrder, but arraycopy and getLongNetOrder
        // throw when the array is too short.
        num = ConvUntil.getIntNetOrder(bytes, offset);
        offset += 4;

        int bLen = ConvUntil.getIntNetOrder(bytes, offset);
        offset += 4;
        // A length field with its top bit set reads as negative, which makes this allocation throw
        // NegativeArraySizeException.
        byte[] bBytes = new byte[bLen];
        System.arraycopy(bytes, offset, bBytes, 0, bLen);
        offset += bLen;
        text = new String(bBytes);

        longValue = ConvUntil.getLongNetOrder(bytes, offset);
        offset += 8;

        longObject = ConvUntil.getLongNetOrder(bytes, offset);
        offset += 8;

        flag = bytes[offset];
        offset += 1;

        longValue2 = ConvUntil.getLongNetOrder(bytes, offset);
        offset += 8;

        int gLen = ConvUntil.getIntNetOrder(bytes, offset);
        offset += 4;
        byte[] gBytes = new byte[gLen];
        System.arraycopy(bytes, offset, gBytes, 0, gLen);
        offset += gLen;
        description = new String(gBytes);

        // The int read here is autoboxed into level.
        level = ConvUntil.getIntNetOrder(bytes, offset);
        offset += 4;

    }


    public static void main(String[] args) {
        Info info = new Info();
        info.setA(11);
        info.setB("daasdasdafsdafsafs");
        info.setC(1000);
        info.setD(500000L);
        info.setE((byte) 0);
        info.setF(1111111);
        info.setG("dffasfdagdfgfdsgfsagsdafsadfs");
        info.setH(555);
        byte[] bytes = info.changeBytes();
        Info info1 = new Info();
        // After this call, info1 holds the same values as info.
        info1.changeObj(bytes);
        System.err.println(1);
    }
}
