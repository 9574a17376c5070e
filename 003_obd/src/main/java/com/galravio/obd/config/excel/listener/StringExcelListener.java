/*
 * Collects each row as a list of cell strings, in read order, into a list exposed by a Lombok
 * getter. The list is never cleared, so one instance keeps rows from every sheet it reads.
 */
package com.galravio.obd.config.excel.listener;

import com.alibaba.excel.context.AnalysisContext;
import com.alibaba.excel.event.AnalysisEventListener;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

/**
 * 收集每行字符串
 */
@Getter
public class StringExcelListener extends AnalysisEventListener<List<String>> {

    private List<List<String>> datas = new ArrayList<>();

    @Override
    public void invoke(List<String> row, AnalysisContext context) {
        datas.add(row);
    }

    @Override
    public void doAfterAllAnalysed(AnalysisContext context) {
    }
}
