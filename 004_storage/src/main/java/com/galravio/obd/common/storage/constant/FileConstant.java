package com.galravio.obd.common.storage.constant;

/**obd上传文件
 */
public interface FileConstant{
	/**
	 * Prefix for track files kept in OSS; the OBD report and diagnosis prefixes below are kept
	 * apart from it.
	 */
	String FILE_PREFIX = "OBDTRACK";//oss固定前缀
	String OBD_FILE_PREFIX = "OBDREPORT";//oss对应OBD特殊文件类型
	String OBD_DIAG_FILE_PREFIX = "OBDDIAG";//oss对应OBD特殊文件类型
	/**
	 * The TR prefixes match the three OSS prefixes above, one for one.
	 */
	String TR_FILE_PREFIX = "TRO";//TR
	String TR_OBD_FILE_PREFIX = "TROOBD";//TR
	String TR_OBD_DIAG_FILE_PREFIX = "TRDG";//TR
}
