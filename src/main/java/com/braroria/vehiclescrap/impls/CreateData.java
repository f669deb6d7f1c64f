/*
 * Fills vehicle.db3 with rownum generated test records inside one transaction. Each row writes a
 * car and an exchange record, an accident on every tenth row, a suspect on every fifteenth row,
 * and a worker record. Every insert is built by string formatting from the row index, and the
 * first four share one regId. The transaction is committed only if every insert succeeded, and it
 * is ended and the database closed in finally.
 */
package com.braroria.vehiclescrap.impls;

import android.content.Context;

import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyLog;
import com.braroria.utils.MySqlite;

public class CreateData {
	
	/**
	 * Returns true only when all rows were inserted and the commit succeeded. With rownum 0 the
	 * loop never runs, so ret stays false, nothing is committed and false is returned. An
	 * exception is logged, and false is returned.
	 */
	public static boolean create(Context context,int rownum){
		boolean ret=false;
		MySqlite db = MySqlite.getInstance("HDVehicleScrap/database/vehicle.db3");
		if(db.open()){
			String companyId=Settings.getCompanyId(context);
			try{
				db.beginTransaction();
				for(int i=0;i<rownum;i++){
					// The regId is company id, the short current date, "001" and the index padded
					// to three digits, so index 7 gives the suffix "001007". From index 1000 on
					// the index takes four digits, because %03d pads but never truncates.
					String regId=String.format("%s%s001%03d", companyId,MyDateTime.getNowShort(false),i);
					ret=db.execSQL(getSql4Car(regId,i));
					if (ret) ret=db.execSQL(getSql4Send(context,regId,i));
					// Index 0 passes both modulo checks, so row 0 gets an accident and a suspect
					// record. Further accidents fall on 10, 20 and so on; suspects fall on 15, 30
					// and so on.
					if (ret && i%10==0) ret=db.execSQL(getSql4Accident(regId,i));
					if (ret && i%15==0) ret=db.execSQL(getSql4Suspect(regId,i));
					if (ret) ret=db.execSQL(getSql4Worker(companyId,i));
					// A failed row ends the loop, so the next row cannot reset ret.
					if (!ret) break;
				}
				// Whether to commit depends on ret, which is true only if every row succeeded.
				if (ret) ret=db.commitTransaction();
				return ret;
			} catch(Exception x){
				MyLog.e("CreateData->create()"+x.getMessage());
			} finally {
				// Runs after the return inside try as well, so the transaction is ended and the
				// database closed on success, failure and exception alike.
				db.endTransaction();
				db.close();
			}
		}
		return ret;
	}
	
	/**
	 * 根据id，产生模拟车辆
	 */
	private static String getSql4Car(String regId,int id){
		//车辆
		String sql = "insert into T_CAR values(";
		// The insert names no columns, so values bind by position and must follow the column order
		// of T_CAR exactly.
		sql += String.format("'%s',",regId);	//监管号
		sql += String.format("'车主%d',",id); 	//车主
		sql += String.format("'蒙A%05d',",id);	//车牌
		sql += String.format("'VIN%014d',",id);	//车架号
		sql += String.format("'%06d',",id);		//查封编号
		sql += "'K33 轿车','宝马X6','J 黑','0','0','0','','0','0','')";	//车型,品牌,颜色,废弃编号,交易,无品牌修复名称,其他,灭失,灭失日期,有登记信息
		return sql;
	}
	/**
	 * 根据id，产生送车信息
	 */
	private static String getSql4Send(Context context,String regId,int id){
		String sql="insert into T_EXCHANGE values('"+regId+"',";
		// Even ids take the first branch and odd ids take the second; within either branch, a
		// multiple of 5 gives female. For example, 10 takes the first branch as female, 5 takes
		// the second as female, and 3 takes the second as male.
		if (id%2==0){
			//驾驶证
			sql += "'72 驾驶证',";
			sql += String.format("'15042819840807%04d',",id);//证件号
			sql += String.format("'送车人%d','','',",id);	//证件名称,姓名,外文名
			if (id%5==0) sql += "'2 女',";						//性别
			else         sql += "'1 男',";
			sql += "'01 汉','19840807','150428','内蒙古赤峰市喀喇沁旗',";//民族,出生,户籍,户籍地址
			sql += "'13800000000','','','','','','','',";				//电话,国家,来源,发证机关,有效起始,有效止,通行证字号
			sql += String.format("'%s',",MyDateTime.getNowShort(true));	//收车日期
			sql += "'张三','0',";	//收车经办人,无法提供
			sql += "'','','','','','','','','','','',";	//法人,证件,证件号,姓名,电话,无
			sql += "'','','','','','','','','','0','')";	//收车点,经办,时间,照片,上传,下传
		} else {
			//通行证
			sql += "'60 边境通行证',";				//证件类型
			sql += String.format("'C%07d',",id); 	//证件号
			sql += String.format("'VAN ANDSEN%d',",id); 	//证件名称
			sql += String.format("'VAN',",id); 	//姓
			sql += String.format("'ANDSEN%d',",id); 	//名
			if (id%5==0) sql += "'2 女',";						//性别
			else         sql += "'1 男',";
			sql += "'MNG 蒙古','19840807','','','13800000000',";	//国籍,出生,发证机关,有效起始,有效止,电话
			sql += "'Z 【Z】职业签证',";		//签证类型
			sql += String.format("'QZ%06d',",id); 	//签证号
			// The three values sit inside one string literal, so each carries its own quotes and
			// commas.
			sql += "'20200101','20100203', 'F132021 秦皇岛',";	//发证日期,有效期止,签证机关
			String companyName = Settings.getCompanyName(context);
			// 单引号转义，避免破坏SQL语句
			sql += String.format("'%s',",companyName==null?null:companyName.replace("'", "''")); 	//收车点名称
			sql += "'03 商务',";					//来华事由
			sql += String.format("'%s',",MyDateTime.getNowShort(true)); 		//收车日期
			sql += "'张三','1',";	//收车经办人
			sql += "'','','','','','','','','','','',";	//法人,证件,证件号,姓名,电话,无
			sql += "'','','','','','','','','','0','')";	//收车点,经办,时间,照片,上传,下传
		}
		return sql;
	}
	/**
	 * 根据id，产生事故信息
	 */
	private static String getSql4Accident(String regId,int id){
		//事故
		String sql = "insert into T_ACCIDENT values(";
		sql += String.format("'%s',",regId);	//监管号
		sql += String.format("'蒙公交证字[2013]第%06d号',",id);	//事故编号
		sql += "'内蒙古呼和浩特交警队',";	//单位
		sql += "'04 保险杠、防撞杆',";		//附属次序
		sql += "'张三',";					//操作人
		sql += String.format("'%s',",MyDateTime.getNowShort(true));	//操作时间
		sql += "'','车辆事故信息测试用例')";//附件上传,事故收车备注
		return sql;
	}
	/**
	 * 根据id产生车辆可疑信息
	 */
	private static String getSql4Suspect(String regId,int id){
		//可疑
		String sql = "insert into T_SUSPECT values(";
		sql += String.format("'%s',",regId);	//监管号
		sql += "'6 交通肇事逃逸嫌疑车辆','张三',";	//附属次序,操作人
		sql += String.format("'%s',",MyDateTime.getNowShort(true));	//操作时间
		sql += "'','车辆可疑信息测试用例')";//附件上传,事故收车备注
		return sql;
	}
	
	/**
	 * Builds the T_Worker insert for row id, with the same gender rule as the exchange record.
	 */
	private static String getSql4Worker(String companyId,int id){
		// Built like the regId, but the index is padded to four digits, so index 7 gives "0007".
		String workerId=String.format("%s%s001%04d", companyId,MyDateTime.getNowShort(false),id);
		//员工
		String sql = "insert into T_Worker values(";
		sql += String.format("'%s',",workerId); 	//员工编号
		sql += String.format("'15042819840807%04d',",id);//证件号
		sql += String.format("'员工%d',",id);	//姓名
		if (id%5==0) sql += "'2 女',";						//性别
		else         sql += "'1 男',";
		sql += "'01 汉','19840807','150428','内蒙古赤峰市喀喇沁旗',";
		sql += "'150102','内蒙古呼和浩特市新城区',";
		sql += "'20 大学本科','10 未婚','170','1 A型','13  群众',";
		sql += "'13900000000','1000000000','20020125','0','',";	//电话,电话,入职,离职,离职日期
		sql += "'0','0','')";	//同步照片编号,是否照片同步,是否基本信息同步
		return sql;
	}
	
	
}
