/*
 * Shared constants: string key prefixes (user, organization, several SMS-code variants, import),
 * numeric type and status codes, expected field lengths, and the two accepted spreadsheet
 * extensions. Classes read them directly, and none is computed.
 */
package com.galravio.obd.global;

public interface SalaryConsts {

    /**
     * 账户
     */
    public static final String PC_ORGANIZATION = "ORGANIZATION-USER:";
    /**
     * 登录人信息
     */
    public static final String PC_USER = "PC-USER:";
    public static final String SMS_CODE = "SALARY-SMS-CODE:";
    public static final String REGISTER_SMS_CODE = "SALARY-REGISTER-SMS-CODE:";
    public static final String REGISTER_SMS_CODE_ERROR = "SALARY-REGISTER-SMS-CODE-ERROR:";
    public static final String FORGET_SMS_CODE = "SALARY-FORGET-SMS-CODE:";
    public static final String SALARY_IMPORT = "SALARY_IMPORT:";

    /**
     * Fields written without modifiers, like this one, are still public static final because they
     * are declared in an interface.
     */
    int REGISTER_TYPE = 1;

    int FORGET_PASSWORD = 2;

    public static final String SALARY_SALT = "bsj_salary";

    public static final String SALARY = "12345678";

    public static final Integer PHONE = 11;

    public static final Integer ORGANIZATION = 2;

    public static final Integer USER = 1;

    public static final String PARENTID = "0";

    public static final Integer ORGANIZATIONTYPE = -1;

    /**
     * STARTTYPE and STOPTYPE are 0 and 1, and ORGANIZATIONTYPE above is -1, outside that pair.
     */
    public static final Integer STARTTYPE = 0;

    public static final Integer STOPTYPE = 1;

    public static final Integer idCardLength = 18;

    public static final Integer phone = 11;

    /**
     * Both extension values keep the leading dot.
     */
    public static final String file = ".xls";

    public static final String otherFile = ".xlsx";

    public static final String month = "01";

    public static final Integer employeeLong = 7;

    public static final Integer SalaryLong = 35;


    /**
     * 注册短信签名
     */
    public static final String REG_SMS_NAME = "示例企业";

    /**
     * 注册短信模板
     */
    public static final String REG_TEMPLATE_CODE = "SMS_164830626";

    public static final String key = "12345678";

    public static final String KEEP_ORGANIZATION = "OS/";

    Integer MAX_SIZE = 50;

    String LOCATION_DATA_KEY = "OVI";
    String OBD_DATA_KEY = "OBD";


}
