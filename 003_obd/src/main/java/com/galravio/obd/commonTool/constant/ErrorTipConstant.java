/*
 * Holds the fixed text and code tables for batch-importing vehicles from Excel: the full column
 * set, the columns that must be filled, the columns that must not repeat, the allowed values for
 * vehicle type, emission standard and fuel type, and the prompt messages. Each array is also
 * wrapped as a one-row List<List<String>> (or Integer), the row-list shape that EasyExcelUtil's
 * string reader returns and its string writer takes.
 */
package com.galravio.obd.commonTool.constant;

import java.util.Arrays;
import java.util.List;

/**
 * Fields of an interface are implicitly public static final, so these tables are shared constants.
 */
public interface ErrorTipConstant {

    /*---------------------------------------车辆批量导入excel---------------------------------------*/
   String[] vehicleNoNullByte={"车牌号","设备SIM号","车辆颜色","车辆类型","排放标准","发动机型号",
            "设备号","车架号","VIN号","车主名称","联系号码","imei","iccId","燃油类型",
             "初次登记日期","车主地址","车辆年款","车辆品牌","车辆型号","行业类型",
             "排量","额定功率","总客数","最大允许总质量","尿素箱容积","车辆生产企业","整车质量"};
   /**
    * Arrays.asList wraps without copying, so each list is a fixed-size view of its array; the
    * outer list holds exactly one row, here all 27 column names.
    */
   List<List<String>> vehicleNoNullByteList = Arrays.asList(
           Arrays.asList(vehicleNoNullByte));

    //车辆导入必须字段（不能为空）
    String[] vehicleNoNull={"车牌号","设备SIM号","车辆颜色","车辆类型","排放标准","发动机型号",
           "设备号","车架号","VIN号","车主名称","联系号码","imei","iccId","燃油类型",
            "初次登记日期","车主地址"
    };
    /**
     * These 16 names are the first 16 entries of vehicleNoNullByte, in the same order.
     */
    List<List<String>> vehicleNoNullList =Arrays.asList(Arrays.asList(vehicleNoNull));

    //不可重复字段
    String[] nonRepetitionVehicle={"车主电话","车牌号","车架号","VIN号","SIM号"};
    List<List<String>> nonRepetitionVehicleList = Arrays.asList(
            Arrays.asList(nonRepetitionVehicle));

    //必须字段:车辆类型(其他，货车，客车，公交车，旅游大巴,环卫车,邮政车,渣土车,校车)
    String [] vehicleType={"其他","货车","客车","公交车","旅游大巴","环卫车","邮政车","渣土车","校车"};
    /**
     * Nine allowed vehicle types, the same count as the codes 0 to 8 in vType.
     */
    List<List<String>> vehicleTypeList = Arrays.asList(
            Arrays.asList(vehicleType));

    //必须字段: 排放标准(国三;国四；国五；国六）
    String [] emissionType={"国三","国四","国五","国六"};
    List<List<String>> emissionTypeList = Arrays.asList(
            Arrays.asList(emissionType));

    //必须字段: 车辆燃油类型（柴油:汽油:天然气:国六电动）
    String [] oilType={"柴油","汽油","天然气","国六电动"};
    List<List<String>> oilTypeList = Arrays.asList(
            Arrays.asList(oilType));
    //提示
    String [] errorTipConstant={"空字段:","重复字段:","请正确填写初次登记不能晚于当前时间","请正确填写初次登记日期格式:yyyy-MM-dd","联系方式必须是11位","请正确输入车牌号","sim号必须是11或13位","总客数不能超过1000","总客数请输入数字",
            "有误字段:","    必填字段不能为空：空字段","车牌号不存在无效的车牌号","缺少字段:"};
    List<List<String>> errorTipConstantList = Arrays.asList(
            Arrays.asList(errorTipConstant));

    //----用于判断录入数据，验证录入数据是否符合标准-------

    Integer[]type={0,1,2,3};
    /**
     * Four codes 0 to 3, the same count as the four emission standards and the four fuel types.
     */
    List<List<Integer>>typeList=Arrays.asList(Arrays.asList(type));

    Integer[]vType={0,1,2,3,4,5,6,7,8};
    List<List<Integer>>vTypeList=Arrays.asList(Arrays.asList(vType));


    //类型字段填写错误提示：车辆类型、排放标准、燃油类型
    String[] standardTypeError={"请正确填写车辆类型（其他，货车，客车，公交车，旅游大巴）","请正确填写车辆排放标准（国三;国四；国五；国六）",
                                "请正确填写车辆燃油类型（柴油:汽油:天然气:电动）"};
    /**
     * Three messages, in the order vehicle type, emission standard, fuel type.
     */
    List<List<String>> standardTypeErrorList=Arrays.asList(
            Arrays.asList(standardTypeError)
    );

    /*---------------------------------------车辆批量导入excel---------------------------------------*/

}
