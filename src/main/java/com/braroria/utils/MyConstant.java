/*
 * Shared constants: relative folder and database paths under one app directory, dictionary table
 * names, list operation codes, one-letter photo prefixes and the list page size. The paths are
 * relative strings that end in a slash and are built by concatenation when the class loads, so
 * changing APP_PATH moves every folder and database beneath it.
 */
package com.braroria.utils;

public class MyConstant {
	/**
	 * Relative to whatever base directory callers prepend; the trailing slash lets the names below
	 * append directly, e.g. DB_VEHICLE becomes "HDVehicleScrap/database/vehicle.db3".
	 */
	public final static String APP_PATH = "HDVehicleScrap/";
	/**
	 * History photos and current photos sit in sibling folders, "HDVehicleScrap/history/" and
	 * "HDVehicleScrap/photo/".
	 */
	public final static String PHOTO_HISTORY = APP_PATH+"history/";
	public final static String PHOTO_NOW = APP_PATH+"photo/";
	public final static String TEMP_PATH = APP_PATH+"temp/";
	public final static String BACKUP_PATH = APP_PATH+"BACKUP/";
	
	
	//数据库路径
	public final static String DB_PATH = APP_PATH+"database/";
	//车辆数据库
	public final static String DB_VEHICLE = DB_PATH+"vehicle.db3";
	//日志数据库
	public final static String DB_LOG = DB_PATH+"log.db3";
	//字典数据库
	public final static String DB_DIC = DB_PATH+"dic.db3";
	//地区数据库
	public final static String DB_REG = DB_PATH+"region.db3";
	
	//性别 T_Sex
	public final static String DIC_SEX = "T_Sex";	
	//血型 T_BloodType
	public final static String DIC_BLOOD_TYPE = "T_BloodType";
	//文化程度 T_Education
	public final static String DIC_EDUCATION = "T_Education";
	//婚姻状况 T_Marriage
	public final static String DIC_MARRIAGE = "T_Marriage";
	//人员类型 T_SuspectType
	public final static String DIC_SUSPECT_TYPE = "T_SuspectType";
	//民族 T_Nation
	public final static String DIC_NATION = "T_Nation";
	//证件类型 T_CardType
	public final static String DIC_CARD_TYPE = "T_CardType";
	//车牌归属地
	public final static String DIC_LETTER = "T_Letter";
	//车辆型号 
	public final static String DIC_CAR_TYPE = "T_CarType";
	//车辆颜色
	public final static String DIC_COLOR = "T_Color";
	//行政区划
	public final static String DIC_REGION = "T_Region";
	//警衔 T_Rank
	public final static String DIC_RANK = "T_Rank";
	//所属单位 T_Part
	public final static String DIC_PART = "T_Part";
	
	//列表刷新
	public final static int LIST_REFRESH = 1;
	//列表加载更多
	public final static int LIST_LOAD_MORE = 2;
	//列表新增
	public final static int LIST_ADD = 3;
	//列表编辑
	public final static int LIST_EDIT = 4;
	//列表删除
	public final static int LIST_DELETE = 5;
	//数据查询
	public final static int LIST_QUERY = 6;
	//上传数据
	public final static int LIST_UPLOAD = 7;
	
	//车辆拍照
	public final static String HEAD_PHOTO_CAR = "C";	
	//行人拍照
	public final static String HEAD_PHOTO_PERSON = "W";
	//事故现场拍照
	public final static String HEAD_PHOTO_ACCIDENT = "A";
	//接收到的业务批量传输
	public final static String HEAD_PHOTO_SEND = "O";
	
	/**
	 * Page size of 50 rows for paged lists.
	 */
	public final static int LIST_PAGE_SIZE = 50;
	
}
