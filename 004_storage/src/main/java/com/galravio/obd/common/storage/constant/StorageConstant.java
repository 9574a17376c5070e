package com.galravio.obd.common.storage.constant;

public interface StorageConstant{
	/**
	 * Base path with a trailing dash, so a suffix is expected to be appended to it.
	 */
	String REPORT_PATH = "/mnt/obd-data-";
	String OBD_DATA_PATH = "/mnt/obdData"; //obd汇报内容基础路径
	String FILE_NAME_SUFFIX = ".txt"; //文件后缀
	String MILEAGE_FILE_PREFIX = "mileage"; //启停里程文件头
	String NOX_UNQUALIFIED_FILE_PREFIX = "noxUnqualified"; //NOx不合格文件头
	String UREA_TANK_EMPTY_FILE_PREFIX = "ureaTankEmpty"; //尿素里程文件头
	/**
	 * Number of directory levels used when filing reports.
	 */
	int FILE_LEVEL = 2; //文件分级级别
	
	/**
	 * These flags, not the file prefixes, mark which report download needs its file path changed.
	 */
	String STORAGE_MILEAGE_REPORT = "storageMR"; //启停里程汇报下载 - 文件路径修改标志
	String STORAGE_NOX_UNQUALIFIED_REPORT = "storageNUR"; //NOx不合格汇报下载 - 文件路径修改标志
	String STORAGE_UREA_TANK_EMPTY_REPORT = "storageUTER"; //尿素箱空汇报下载 - 文件路径修改标志
}
