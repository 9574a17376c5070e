/*
 * Result of parsing one message, pairing the parsed record with the bytes to send back.
 */
package com.galravio.obd.gateway;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 解析后的数据来源
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class DataSource {

    DataInfo dataInfo;
    byte[] replyArray;
}
