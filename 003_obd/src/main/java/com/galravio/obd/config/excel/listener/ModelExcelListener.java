/*
 * EasyExcel listener that appends each parsed row object, in read order, to a list exposed by a
 * Lombok getter. The list is never cleared, so reusing an instance mixes rows from several reads.
 */
package com.galravio.obd.config.excel.listener;

import com.alibaba.excel.context.AnalysisContext;
import com.alibaba.excel.event.AnalysisEventListener;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

/**
 * 收集每行模型对象
 */
@Getter
public class ModelExcelListener extends AnalysisEventListener<Object> {

    private List<Object> datas = new ArrayList<>();

    @Override
    public void invoke(Object row, AnalysisContext context) {
        datas.add(row);
    }

    @Override
    public void doAfterAllAnalysed(AnalysisContext context) {
    }
}
