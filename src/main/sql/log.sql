-- log.db3：运行日志(Level 'V')与异常日志(Level 'E')，初始为空
-- Time 须能被 SQLite DATETIME() 解析，如 yyyy-MM-dd HH:mm:ss.SSS
CREATE TABLE Log(
	LogId INTEGER PRIMARY KEY AUTOINCREMENT,
	Level TEXT,
	Content TEXT,
	Time TEXT,
	UserId TEXT,
	UserName TEXT
);
