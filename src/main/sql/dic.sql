-- dic.db3：选择列表用的代码表，每表 (F_ID, F_NAME)
-- 选中值为 "F_ID F_NAME"，上传时取第一个空格前的代码，故 F_ID 不得含空格、不得为空。

-- 车牌号前缀(省份简称)
CREATE TABLE T_Region(F_ID TEXT NOT NULL, F_NAME TEXT NOT NULL);
INSERT INTO T_Region VALUES
	('11','京'),('12','津'),('13','冀'),('14','晋'),('15','蒙'),('21','辽'),('22','吉'),('23','黑');

-- 车牌号字母(发牌机关代号)
CREATE TABLE T_Letter(F_ID TEXT NOT NULL, F_NAME TEXT NOT NULL);
INSERT INTO T_Letter VALUES
	('01','A'),('02','B'),('03','C'),('04','D'),('05','E'),('06','F'),('07','G'),('08','H');

-- 车辆类型：X00 为大类，其下为 X 开头的小类
CREATE TABLE T_CarType(F_ID TEXT NOT NULL, F_NAME TEXT NOT NULL);
INSERT INTO T_CarType VALUES
	('K00','载客汽车'),('K11','大型普通客车'),('K31','小型普通客车'),('K33','轿车'),
	('H00','载货汽车'),('H11','重型普通货车'),
	('M00','摩托车'),('M21','普通二轮摩托车');

-- 车身颜色
CREATE TABLE T_Color(F_ID TEXT NOT NULL, F_NAME TEXT NOT NULL);
INSERT INTO T_Color VALUES
	('A','白'),('B','灰'),('C','黄'),('E','红'),('H','蓝'),('J','黑'),('Z','其他');

-- 车辆品牌（新品牌由 Undertake.addBrand 追加，F_ID 取当前行数）
CREATE TABLE T_Brand(F_ID TEXT NOT NULL, F_NAME TEXT NOT NULL);
INSERT INTO T_Brand VALUES
	('0','大众'),('1','丰田'),('2','解放');

-- 证件类型(境内人员)
CREATE TABLE T_CardType_Local(F_ID TEXT NOT NULL, F_NAME TEXT NOT NULL);
INSERT INTO T_CardType_Local VALUES
	('11','身份证'),('13','户口簿'),('72','驾驶证'),('90','军官证');

-- 证件类型(境外人员)
CREATE TABLE T_CardType_Foreign(F_ID TEXT NOT NULL, F_NAME TEXT NOT NULL);
INSERT INTO T_CardType_Foreign VALUES
	('41','护照'),('60','边境通行证'),('61','港澳居民来往内地通行证'),('62','台湾居民来往大陆通行证');

-- 性别
CREATE TABLE T_Sex(F_ID TEXT NOT NULL, F_NAME TEXT NOT NULL);
INSERT INTO T_Sex VALUES
	('1','男'),('2','女'),('9','未说明的性别');

-- 民族
CREATE TABLE T_Nation(F_ID TEXT NOT NULL, F_NAME TEXT NOT NULL);
INSERT INTO T_Nation VALUES
	('01','汉'),('02','蒙古'),('03','回'),('04','藏'),('05','维吾尔'),('08','壮'),('10','朝鲜'),('11','满');

-- 国籍
CREATE TABLE T_Country(F_ID TEXT NOT NULL, F_NAME TEXT NOT NULL);
INSERT INTO T_Country VALUES
	('CHN','中国'),('JPN','日本'),('KOR','韩国'),('MNG','蒙古'),('RUS','俄罗斯'),('USA','美国');

-- 签证类型（M 类不填签证号码）
CREATE TABLE T_VisaType(F_ID TEXT NOT NULL, F_NAME TEXT NOT NULL);
INSERT INTO T_VisaType VALUES
	('F','【F】访问签证'),('L','【L】旅游签证'),('M','【M】商贸签证'),('X1','【X1】学习签证'),('Z','【Z】职业签证');

-- 入境口岸
CREATE TABLE T_Port(F_ID TEXT NOT NULL, F_NAME TEXT NOT NULL);
INSERT INTO T_Port VALUES
	('F110113','北京首都机场'),('F132021','秦皇岛'),('F150781','满洲里'),('F152501','二连浩特');

-- 停留事由
CREATE TABLE T_StayReason(F_ID TEXT NOT NULL, F_NAME TEXT NOT NULL);
INSERT INTO T_StayReason VALUES
	('01','公务'),('02','旅游'),('03','商务'),('04','探亲'),('05','就业'),('06','学习'),('99','其他');

-- 车辆损毁部位
CREATE TABLE T_Part(F_ID TEXT NOT NULL, F_NAME TEXT NOT NULL);
INSERT INTO T_Part VALUES
	('01','车头'),('02','车尾'),('03','车身侧面'),('04','保险杠、防撞杆'),('05','车门'),('06','车窗玻璃'),('07','车灯'),('99','其他');

-- 可疑情况类别
CREATE TABLE T_SuspectType(F_ID TEXT NOT NULL, F_NAME TEXT NOT NULL);
INSERT INTO T_SuspectType VALUES
	('1','被盗抢嫌疑车辆'),('2','拼装改装嫌疑车辆'),('3','车架号凿改嫌疑车辆'),('4','发动机号凿改嫌疑车辆'),
	('5','涉案嫌疑车辆'),('6','交通肇事逃逸嫌疑车辆'),('9','其他可疑情况');

-- 政治面貌
CREATE TABLE T_Rank(F_ID TEXT NOT NULL, F_NAME TEXT NOT NULL);
INSERT INTO T_Rank VALUES
	('01','中共党员'),('02','中共预备党员'),('03','共青团员'),('12','无党派人士'),('13','群众');

-- 文化程度
CREATE TABLE T_Education(F_ID TEXT NOT NULL, F_NAME TEXT NOT NULL);
INSERT INTO T_Education VALUES
	('10','研究生'),('20','大学本科'),('30','大学专科'),('40','中专'),('60','高中'),('70','初中'),('80','小学');

-- 婚姻状况
CREATE TABLE T_Marriage(F_ID TEXT NOT NULL, F_NAME TEXT NOT NULL);
INSERT INTO T_Marriage VALUES
	('10','未婚'),('20','已婚'),('30','丧偶'),('40','离婚'),('90','未说明');

-- 血型
CREATE TABLE T_BloodType(F_ID TEXT NOT NULL, F_NAME TEXT NOT NULL);
INSERT INTO T_BloodType VALUES
	('1','A型'),('2','B型'),('3','AB型'),('4','O型'),('9','不明');
