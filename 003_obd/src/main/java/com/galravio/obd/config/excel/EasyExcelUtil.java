package com.galravio.obd.config.excel;

import com.alibaba.excel.ExcelReader;
import com.alibaba.excel.ExcelWriter;
import com.alibaba.excel.event.AnalysisEventListener;
import com.alibaba.excel.metadata.BaseRowModel;
import com.alibaba.excel.metadata.Sheet;
import com.alibaba.excel.metadata.Table;
import com.alibaba.excel.support.ExcelTypeEnum;
import com.galravio.obd.config.excel.listener.ModelExcelListener;
import com.galravio.obd.config.excel.listener.StringExcelListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

public class EasyExcelUtil {

    /**
     * <p>
     * 校验文件扩展名为 .xls 或 .xlsx，并创建读取器。
     * </p>
     *
     * @param fileName
     * @param inputStream
     * @param excelListener
     * @return
     */
    private static ExcelReader getReader(String fileName,InputStream inputStream,AnalysisEventListener excelListener) {
        // The extension is only checked against the name; the stream content is not inspected. A
        // null name is rejected here too.
        if (fileName == null || (!fileName.toLowerCase().endsWith(".xls") && !fileName.toLowerCase().endsWith(".xlsx"))) {
            throw new IllegalArgumentException("文件格式错误！");
        }
        // getReader never returns null: it either returns a reader or throws. The null checks in
        // callers therefore never return null.
        return new ExcelReader(inputStream, null, excelListener,false);
    }

    /**
     * <p>
     * 返回解析 excel字符串 集合列表
     * </p>
     *
     * @param fileName
     * @param inputStream
     * @return
     */
    public static List<List<String>> readExcelWithStringList(String fileName,InputStream inputStream) {
        StringExcelListener listener = new StringExcelListener();
        ExcelReader excelReader = getReader(fileName, inputStream, listener);
        if (excelReader == null) {
            return null;
        }
        List<Sheet> sheets = excelReader.getSheets();
        // Every sheet is read into the same listener, so the result holds the rows of all sheets
        // in sheet order.
        for (Sheet sheet : sheets) {
            excelReader.read(sheet);
        }
        return listener.getDatas();
    }

    /**
     * <p>
     * 返回解析 excel字符串 集合列表
     * </p>
     *
     * @param fileName
     * @param inputStream
     * @param sheetNo
     * @param headLineNum
     * @return
     */
    public static List<List<String>> readExcelWithStringList(String fileName,InputStream inputStream,int sheetNo,int headLineNum) {
        StringExcelListener listener = new StringExcelListener();
        ExcelReader excelReader = getReader(fileName, inputStream, listener);
        if (excelReader == null) {
            return null;
        }
        // headLineNum rows are skipped as header; for example, 1 means data starts on the second
        // row.
        Sheet sheet = new Sheet(sheetNo, headLineNum);
        excelReader.read(sheet);
        return listener.getDatas();
    }

    /**
     * <p>
     * 返回解析 excel字符串 集合列表 从第二行开始
     * </p>
     *
     * @param fileName
     * @param inputStream
     * @param sheetNo
     * @return
     */
    public static List<List<String>> readExcelWithStringList(String fileName,InputStream inputStream,int sheetNo) {
        return readExcelWithStringList(fileName, inputStream, sheetNo, 1);
    }

    /**
     * <p>
     * 返回解析对象集合，该对象要继承 {@link BaseRowModel}
     * </p>
     *
     * @param fileName
     * @param inputStream
     * @param obj
     * @return
     */
    public static List<Object> readExcelWithModelList(String fileName,InputStream inputStream,BaseRowModel obj) {
        ModelExcelListener listener = new ModelExcelListener();
        ExcelReader excelReader = getReader(fileName, inputStream, listener);
        if (excelReader == null) {
            return null;
        }
        List<Sheet> sheets = excelReader.getSheets();
        for (Sheet sheet : sheets) {
            // A null obj leaves the sheet without a model class; in the single-sheet overload
            // below, obj.getClass() would throw on null.
            if (obj != null) {
                sheet.setClazz(obj.getClass());
            }
            excelReader.read(sheet);
        }
        return listener.getDatas();
    }

    /**
     * <p>
     * 返回解析对象集合，该对象要继承 {@link BaseRowModel}
     * </p>
     *
     * @param fileName
     * @param inputStream
     * @param obj
     * @param sheetNo
     * @param headLineNum
     * @return
     */
    public static List<Object> readExcelWithModelList(String fileName,InputStream inputStream,BaseRowModel obj,int sheetNo,int headLineNum) {
        ModelExcelListener listener = new ModelExcelListener();
        ExcelReader excelReader = getReader(fileName, inputStream, listener);
        if (excelReader == null) {
            return null;
        }
        Sheet sheet = new Sheet(sheetNo, headLineNum, obj.getClass());
        excelReader.read(sheet);
        return listener.getDatas();
    }

    /**
     * <p>
     * 返回解析对象集合，该对象要继承 {@link BaseRowModel} 从第二行开始
     * </p>
     *
     * @param fileName
     * @param inputStream
     * @param obj
     * @param sheetNo
     * @return
     */
    public static List<Object> readExcelWithModelList(String fileName,InputStream inputStream,BaseRowModel obj,int sheetNo) {
        return readExcelWithModelList(fileName, inputStream, obj, sheetNo, 1);
    }

    /**
     * <p>
     * 导出excel，仅支持全列字符串，需设置列名首行
     * </p>
     *
     * @param outputStream 输出流
     * @param data excel数据集，列名首行
     * @param table Table(new Table(int tableNo, Class<? extends BaseRowModel> baseClass))，可添加列名为表格，无需列名可设置为null
     * @param excelTypeEnum 版本类型
     */
    public static void writeExcelWithStringList(OutputStream outputStream,List<List<String>> data,Table table,ExcelTypeEnum excelTypeEnum) {
        // The false argument is passed on to ExcelWriter unchanged; the model writer below uses
        // the two-argument constructor instead.
        ExcelWriter excelWriter = new ExcelWriter(outputStream, excelTypeEnum,false);
        Sheet sheet1 = new Sheet(0, 0);
        excelWriter.write0(data,sheet1,table);
        // finish must be called to complete the workbook; without it the output may be truncated.
        // The stream itself is not closed here.
        excelWriter.finish();
    }

    /**
     * <p>
     * 导出excel，需设置列名首行
     * </p>
     *
     * @param outputStream 输出流
     * @param data excel数据集，列名首行
     * @param table Table(new Table(int tableNo, Class<? extends BaseRowModel> baseClass))，可添加列名为表格，无需列名可设置为null
     * @param clazz 行模型类型
     * @param excelTypeEnum 版本类型
     */
    public static void writeExcelWithModel(OutputStream outputStream,List<? extends BaseRowModel> data,Table table,Class<? extends BaseRowModel> clazz,ExcelTypeEnum excelTypeEnum) {
        ExcelWriter excelWriter = new ExcelWriter(outputStream, excelTypeEnum);
        Sheet sheet1 = new Sheet(1, 0, clazz);
        excelWriter.write(data, sheet1, table);
        excelWriter.finish();
    }

    public static void writeExcel(HttpServletResponse response,List<? extends BaseRowModel> list,String fileName,String sheetName,Class<? extends BaseRowModel> clazz) {
        ExcelWriter writer = new ExcelWriter(getOutputStream(fileName,response), ExcelTypeEnum.XLSX);
        Sheet sheet = new Sheet(1, 0,clazz);
        sheet.setSheetName(sheetName);
        writer.write(list, sheet);
        writer.finish();
    }

    /**
     * Unlike writeExcel, this does not call finish: the caller must add further sheets and then
     * finish the returned writer.
     */
    public static ExcelWriterFactory writeExcelWithSheets(HttpServletResponse response,List<? extends BaseRowModel> list,String fileName,String sheetName,Class<? extends BaseRowModel> clazz) {
        ExcelWriterFactory writer = new ExcelWriterFactory(getOutputStream(fileName,response), ExcelTypeEnum.XLSX);
        Sheet sheet = new Sheet(1, 0,clazz);
        sheet.setSheetName(sheetName);
        writer.write(list, sheet);
        return writer;
    }

    private static OutputStream getOutputStream(String fileName,HttpServletResponse response) {
        try {
            // ".xlsx" is appended after encoding, so the dot is not escaped; for example, "报表"
            // becomes "%E6%8A%A5%E8%A1%A8.xlsx".
            fileName = URLEncoder.encode(fileName,"UTF-8")+".xlsx";
            // getBytes uses the platform charset, but after URL encoding the name is plain ASCII,
            // so this round trip leaves it unchanged.
            fileName = new String(fileName.getBytes(),"UTF-8");
            response.addHeader("Content-Disposition", "filename="+fileName);
            return response.getOutputStream();
        } catch (IOException e) {
            throw new IllegalArgumentException("创建文件失败！");
        }
    }
}
