/*
 * Defines the fixed set of response codes, each pairing an Integer code with a default Chinese
 * message, grouped roughly by range: 0 and negatives for plain outcomes, 10000s for exceptions,
 * 11000s and up for system errors, 200000s for login, 300000s for user management, 400000s for
 * vehicles, 500000s for binding and queries, and 60000s for import and export. Each constant is
 * built once by the constructor. Callers read it through getCode and getMsg. The message can be
 * replaced with setMsg, and since every constant is a single shared instance, that change is seen
 * by all code using it.
 */
package com.galravio.obd.global;

/**
 * 状态码枚举类
 */
public enum JsonResultEnum {
    //结果枚举
    SUCCESS(0, "请求成功"),
    FAIL(-1, "请求失败"),
    PARAM_ERROR(-2,"参数错误"),
    //异常
    EXCEPTION(10000, "服务器异常"),
    RUNTIME_EXCEPTION(10001, "服务器运行异常"),
    NPE(10002, "空指针异常"),
    CLASS_CAST_EXCEPTION(10003, "类型转换错误"),
    IO_EXCEPTION(10004, "IO服务器错误"),
    NO_SUCH_METHOD_EXCEPTION(10005, "未知方法异常"),
    INDEX_OUT_OF_BOUNDS_EXCEPTION(10006, "数组越界异常"),
    HTTP_MESSAGE_NOT_READABLE_EXCEPTION(10007, "400错误"),
    /**
     * This constant and its neighbours on either side carry the same message text, so only the
     * code or the constant name tells them apart.
     */
    Type_MISMATCH_EXCEPTION(10008,"400错误"),
    MISSING_SERVLET_REQUEST_PARAMETER_EXCEPTION(10009,"400错误"),
    HTTP_REQUEST_METHOD_NOT_SUPPORTED_EXCEPTION(10010, "get/post请求方法有误"),
    FAIL_SERVER(10011,"服务器错误"),
    SOE(10012,"栈溢出"),

    //系统级别返回
    NOT_AUTH(11001, "未授权"),
    USER_NULL(11002, "没此用户"),
    UPDATE_FAIL(11003, "更新失败"),
    DELETE_FAIL(11004, "删除失败"),
    INSERT_FAIL(11005, "插入失败"),
    NOT_ADMINS_AUTH(11007, "无管理员权限"),
    USER_EXITS(11008, "用户已存在"),
    STATE_ERROR(11009, "状态错误"),
    EXIST_MANUFACTURER(11010, "厂商名字已存在"),
    REQUEST_PARAM_NULL(11011,"请求参数为空"),
    /**
     * Code 11100 is also used by TERMINAL_SIM_ERROR further down, so a lookup by code alone cannot
     * pick one constant.
     */
    TERMINAL_NUMBER_ERROR(11100,"缺少或重复的终端id/sim卡号"),
    DATABASE_SETTING_PARAMETER_NULL(111101,"测试数据的参数未存到数据库"),
    BEGIN_TIME_NULL(111110,"本轮测试开始时间为空"),
    BUINESSOBJECT_CACHE_NULL(111111,"系统自动判断的缓存BO数据为空"),
    /**
     * From here the system block jumps to seven-digit codes starting at 1000000.
     */
    UPDATE_PACKET_NULL(1000000,"升级包为空"),
    VEHICLE_INFO_ERROR(1000001,"与数据库车辆信息重复"),
    INSTRUCT_CACHE_NULL(1000002,"指令缓存错误,请点击 设置终端参数（0x0029=1S）（步骤3）"),
    WEBSOCKET_NULL(1000003,"websocket未连接"),
    WEBSOCKET_CACHE_NULL(1000004,"websocket缓存信息为NULL"),
    UNUPLOADE_UPGRADE_PACKAGE(1000005,"未上传升级包"),
    REQUEST_PARAM_ERROR(1000006,"请求参数错误"),
    FUNCTION_CHECKED(1000007,"此设备该功能已经检测过"),
    TERMINAL_STORAGE_AND_SECURITY_INSTRUCT_NULL(1000008,"请下发指令：存储多媒体数据检索"),
    TERMINAL_STORAGE_AND_SECURITY_DATA_NULL(1000009,"未收到对应的存储多媒体数据检索终端应答(0802)"),
    TERMINAL_STORAGE_AND_SECURITY_STEP3_DATA_NULL(1000010,"上一步骤未输入储存器大小!"),
    /**
     * This constant and the two below it all share 1000011; only the constant name distinguishes
     * photo, video and no-match failures.
     */
    TERMINAL_STORAGE_AND_SECURITY_STEP3_PHOTO_DATA_ERROR(1000011,"未上传10张照片!"),
    TERMINAL_STORAGE_AND_SECURITY_STEP4_VIDEO_DATA_ERROR(1000011,"终端未上传视频!"),
    TERMINAL_STORAGE_AND_SECURITY_MATCH_MEDIA_DATA_NULL(1000011,"多媒体检索未检索符合条件的多媒体数据！"),
    ACCOUNT_NO_USER(1000012,"账号已停用"),
    NO_PERMISSION(1000013,"无权限"),
    NO_TIME_ERROR(1000014,"查询时间参数异常"),
    NO_RECHAR_TYPE(1000015,"无此充值类型"),
    OVERS_SIZE_ERROR(1000016,"充值数量过大"),
    LACK_CURRENCY(1000017,"加车币不足，请联系经销商"),
    CURRENCY_OTHER_ERROE(1000018,"划拨失败，可能币补足或其它错误"),

    //业务级别返回
    //登录登出的error

    ACCOUNT_PASSWORD_NULL(200001, "账号密码不能为空"),
    USER_NOEXITS(200002, "用户不存在"),
    PASSWORD_ERROR(200003, "密码错误"),
    LOGIN_OUT_ERROR(200004, "退出失败"),
    /**
     * This constant uses 401 rather than a 2000xx value, so it falls outside its block's range.
     */
    LOGIN_EXIT(401, "已退出，请重新登录"),
    USER_EXIT(200006, "用户已停用"),
    USER_NO_ALLOW(200007, "用户不被允许修改上下级的一切操作"),
    HAVING_NO_ORGANIZATION(200008, "请在自己已有的组织下添加组织"),
    HAVING_NO_USER(200009, "请在已有的用户下添加用户"),
    KEEP_NUM(200010, "请保证输入的是数字"),
    NO_ALLOW_DO_SELF(200011, "不允许操作当前用户的状态"),
    NEW_PASSWORD_NO_NULL(200012, "新密码不允许为空"),
    NOT_USER_NO_ERROR(200013,"用户获取失败，内部错误"),
    NOT_API_AUTH_ERROR(200014,"API鉴权失败，秘钥无效，无法登录"),
    NOT_API_AUTH_KEY_EXPIRE(200015,"API鉴权失败，服务已到期，请联系经销商"),
    NOT_IP_ADDRESS_AUTH_EXPIRE(200016,"API鉴权失败，非法请求，请联系经销商添加白名单"),
    //下面是用户的增删改查的error
    MUST_FILL_NULL(300001, "必填字段不能为空"),
    ADD_USER_ERROR(300002, "添加用户失败"),
    HAVE_NO_USER(300003, "该组织下没有用户"),
    DELETE_USER_ERROR(300004, "删除用户失败"),
    NO_SELECT_ID(300005, "没有选择需要删除的用户"),
    UPDATE_NULL(300006, "修改的信息不能为空"),
    UPDATE_ERROR(300007, "修改失败"),
    PHONE_HAVING(300008, "联系方式已存在，请核实再进行后续操作"),
    EMAILADDRESS_HAVING(300009, "邮箱地址已存在，请核实再进行后续操作"),
    USERNAME_HAVING(300010, "用户名名已存在，请核实再进行后续操作"),
    PHONE_LONG_ERROR(300011, "联系方式长度有误，请核对"),
    EMAILADDRESS_ERROR(300012, "请输入正确的邮箱地址"),
    PARAMETER_ERROR(300013, "参数错误"),
    NO_BELONG(300014, "请转移到当前用户的下级或本级,不能越级转移"),
    ADD_ORGANIZATION_ERROR(300019, "添加组织用户失败"),
    USER_NO_BELONG(300020, "你没有操作当前用户的权限"),
    NO_ALLOW_CHECK(300021, "你没有权限操作该用户的信息"),
    NO_ALLOW_DEL_YOUSELF(300022, "不能删除自身账号"),

    /**
     * Vehicle codes start at 400001.
     */
    OWNER_PHONE_HAVING(400001, "车主电话有误，请核实"),
    PLATE_HAVING(400002, "车牌号重复请核实"),
    FRAMENO_HAVING(400003, "车架号重复请核实"),
    VIN_HAVING(400004, "vin号重复请核实"),
    VEHICLE_NO_MESSAGE(400005, "添加的车辆信息不能为空"),
    NO_ORGANIZATION_ALLOW(400008, "你没有组织权限，不能对组织进行操作"),
    NO_ALLOW_MOVE(400009, "不允许修改车组的上级为当前车组或是当前车主下的某一个车组"),
    /**
     * This constant and the next reuse 300021 and 300022, which NO_ALLOW_CHECK and
     * NO_ALLOW_DEL_YOUSELF already carry.
     */
    NO_ALLOW_CHECK_ORGANIZATION(300021, "你没有权限查看该组织的信息"),
    EQUIPMENT_MESSAGE_NONULL(300022, "车辆得设备信息不能为空"),
    USER_HAVA_ORGANIZATION(300023, "用户已有的组织不允许再转入"),
    VEHICLE_HAVA_ORGANIZATION(300024, "必填项车牌号，VIN号"),

    /**
     * Binding and query codes start at 500003.
     */
    HAVING_VEHICLE(500003, "车辆已绑定请先解绑再绑定"),
    NO_BANGDING_VEHICLE(500004, "车辆已经解绑设备"),
    ORGANIZATION_VEHICLE_NO(500005, "请在车组下添加车辆"),
    NO_ORGANIZATION(500006, "请先添加车组后再添加车辆"),
    NO_VEHICLE_ALLOW(500007, "你没有该车辆权限不能对车辆进行操作"),
    EQUIPMENT_HAVING_BANDING(500008, "设备已绑定其他车辆"),
    NO_EQUIPMENT_ALLOW(500009, "请选择自己的设备去绑定"),
    SIM_HAVING(500010,"设备SIM号已存在"),
    NO_ALLOW_ADD(500011,"你没权限为该客户添加车辆"),
    NOT_ALLOW_MOVE(500012,"没有批量转移某些车的权限"),
    NO_ALLOW_MOVE_TO_OTHER(500013,"请转移到你下级的组织"),
    NO_HAVING_PLATE(500014,"车牌号不存在"),
    TERMINAL_SIM_ERROR(11100,"SIM卡号已存在"),
    CHECK_NO_ALLOW_NULL(500015,"搜索字段不能为空"),
    NOT_VEHICLE_OVI(500016,"该车从未上线"),
    GET_INTERVAL_ANOMALY(500017,"轨迹查询区间异常，不能超过30天"),
    ERROR_DATE(500018,"时间格式错误:yyyy-MM-dd HH:mm:ss"),
    GET_OBDREPORT_FAIL(500019,"OBD报表查询异常，时间区间不能超过30天"),
    GET_OBDREPORT_TIME_FAIL(500020,"OBD报表查询异常，开始时间不能大于结束时间"),
    GET_OBDDIAG_FAIL(500021,"OBD诊断信息报表查询异常，时间区间不能超过60天"),
    GET_OBDDIAG_TIME_FAIL(500022,"OBD诊断信息报表查询异常，开始时间不能大于结束时间"),
    ORGANIZATIONID_NULL(500023,"组织不能为空"),
    EQUIPMENTNUMBER_HAVING(500024,"设备号已存在"),
    NOT_NULL_VEH_ERROR(500025,"车辆不存在"),


    /**
     * Import and export codes sit in the 60000s, numerically below the business blocks that come
     * before them.
     */
    NO_MESSAGE_WRITE(60000, "信息为空不支持导出"),
    FILE_NULL(60001, "请选择上传文件"),
    FILE_ERROR(60002, "文件格式错误"),
    /**
     * The 1000-row limit exists only in this message text; nothing here enforces it.
     */
    SO_MAX_EXCEL(60003, "excel文件内容大于1000条，请分次输入，一次最多输入1000条"),
    MESSAGE_IS_NULL(60004, "导入的EXCEL表是空表"),
    TEMPLATE_ERROR(60005, "导入模板有误"),
    RETURN_FIRST(60006, "是否删除以前的记录还是继续操作"),
    DATE_ERROR(60007, "数据传输错误"),
    TIME_LAST(60008, "请正确填写初次登记不能晚于当前时间"),
    INSERT_TIME_ERROR(60009, "请正确填写初次登记日期格式:yyyy-MM-dd"),
    PHONE_ERROR(60010, "联系方式必须是11位"),
    PLATE_ERROR(60011, "请正确输入车牌号"),
    SIM_ERROR(60012, "sim号必须是11或13位"),
    TOTALNO(60013, "总客数不能超过1000"),
    TOTALNO_NOT_NUM(60014, "总客数请输入数字"),
    PLATE_NULL(60015, "车牌号不能为空");

    /**
     * Stored as a boxed Integer, and getCode returns that same object.
     */
    private Integer code;
    /**
     * Left non-final so that setMsg can replace it after construction.
     */
    private String msg;

    /**
     * The message argument is stored as msg, and the code as given, with no checks.
     */
    JsonResultEnum(Integer code, String message) {
        this.code = code;
        this.msg = message;
    }

    public Integer getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * This mutates the single shared constant, so the new text replaces the default for every
     * later getMsg call anywhere until it is set again.
     */
    public void setMsg(String msg) {
        this.msg = msg;
    }
}
