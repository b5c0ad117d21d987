-- imus schema. dbid 0 (index database) holds userindex and uid_seq; dbids 1 and up hold user data.
CREATE TABLE IF NOT EXISTS userindex (
	username VARCHAR(200) NOT NULL PRIMARY KEY,
	uid BIGINT NOT NULL,
	dbid INT NOT NULL
);
CREATE TABLE IF NOT EXISTS uid_seq (
	id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY
);
CREATE TABLE IF NOT EXISTS user (
	uid BIGINT NOT NULL,
	username VARCHAR(200) NOT NULL PRIMARY KEY,
	password VARCHAR(200),
	nickname VARCHAR(200),
	avatar VARCHAR(1000),
	mood VARCHAR(1000),
	gender VARCHAR(20),
	productstatus VARCHAR(200)
);
CREATE TABLE IF NOT EXISTS vcard (
	username VARCHAR(200) NOT NULL PRIMARY KEY,
	vcard MEDIUMTEXT
);
CREATE TABLE IF NOT EXISTS private (
	username VARCHAR(200) NOT NULL,
	name VARCHAR(200) NOT NULL,
	namespace VARCHAR(200) NOT NULL,
	content MEDIUMTEXT,
	PRIMARY KEY (username, name, namespace)
);
CREATE TABLE IF NOT EXISTS rosteritem (
	id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	username VARCHAR(200) NOT NULL,
	jid VARCHAR(200) NOT NULL,
	sub TINYINT NOT NULL,
	ask TINYINT NOT NULL,
	recv TINYINT NOT NULL,
	nick VARCHAR(200),
	`groups` TEXT,
	UNIQUE KEY (username, jid)
);
CREATE TABLE IF NOT EXISTS rosterts (
	username VARCHAR(200) NOT NULL PRIMARY KEY,
	version BIGINT NOT NULL
);
CREATE TABLE IF NOT EXISTS offlinepresence (
	username VARCHAR(200) NOT NULL PRIMARY KEY,
	presence TEXT,
	offlinedate VARCHAR(64)
);
CREATE TABLE IF NOT EXISTS privacy (
	username VARCHAR(200) NOT NULL,
	name VARCHAR(200) NOT NULL,
	isdefault TINYINT NOT NULL,
	list MEDIUMTEXT,
	PRIMARY KEY (username, name)
);
CREATE TABLE IF NOT EXISTS vikaprivacy (
	username VARCHAR(200) NOT NULL,
	jid VARCHAR(200) NOT NULL,
	isblack TINYINT NOT NULL,
	PRIMARY KEY (username, jid)
);
CREATE TABLE IF NOT EXISTS subscriberecvmsg (
	srcusername VARCHAR(200) NOT NULL,
	desjid VARCHAR(200) NOT NULL,
	msg TEXT,
	PRIMARY KEY (srcusername, desjid)
);
CREATE TABLE IF NOT EXISTS offline (
	id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	username VARCHAR(200) NOT NULL,
	creationdate DATETIME(3) NOT NULL,
	messagesize INT NOT NULL,
	stanza MEDIUMTEXT,
	KEY (username)
);
