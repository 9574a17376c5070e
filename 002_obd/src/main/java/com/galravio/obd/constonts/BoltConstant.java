package com.galravio.obd.constonts;

/**
 * description: 阈值key
 */
public interface BoltConstant {
    //阈值开始时间
    String STORAGE_START_TAG = "startTag";
    //阈值持续时间
    String STORAGE_CONTINUE_TAG = "continueTag";
    //阈值结束时间
    String STORAGE_END_TAG = "endTag";
    //阈值正常记数
    String NORMAL_TAG = "normalTag";
    //阈值最近发生Nox
    String RECENTLY_NOX = "recentlyNox";
}
