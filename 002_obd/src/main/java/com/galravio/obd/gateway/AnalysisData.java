/*
 * Parser contract: decode turns a Netty buffer into output objects, analysis turns raw bytes into
 * a DataSource.
 */
package com.galravio.obd.gateway;

import io.netty.buffer.ByteBuf;

import java.util.List;

public interface AnalysisData {

    void decode(ByteBuf byteBuf, List<Object> list) throws Exception;
    DataSource analysis(byte[] data) throws Exception;
}
