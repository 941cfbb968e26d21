-- Tables and sequence that the library's SQL names (Oracle DDL)
CREATE TABLE tc_ngw_template (
	id VARCHAR2(20) NOT NULL,
	version VARCHAR2(20) NOT NULL,
	message VARCHAR2(4000),
	sender VARCHAR2(200),
	subject VARCHAR2(200),
	type VARCHAR2(10),
	schedule VARCHAR2(50),
	start_hour VARCHAR2(10),
	finish_hour VARCHAR2(10),
	queue VARCHAR2(100),
	country VARCHAR2(10),
	active CHAR(1),
	PRIMARY KEY (id, version)
);

CREATE TABLE tc_ngw_parameter (
	template_id VARCHAR2(20) NOT NULL,
	template_version VARCHAR2(20) NOT NULL,
	name VARCHAR2(100) NOT NULL,
	type VARCHAR2(50)
);

CREATE TABLE tc_ngw_conf (
	type VARCHAR2(100) PRIMARY KEY,
	value VARCHAR2(4000)
);

CREATE TABLE tc_ngw_platform (
	id NUMBER PRIMARY KEY,
	name VARCHAR2(100) NOT NULL,
	host VARCHAR2(200),
	port NUMBER(5),
	type VARCHAR2(10),
	country VARCHAR2(10)
);

CREATE TABLE tc_ngw_platform_param (
	platform_id NUMBER NOT NULL,
	name VARCHAR2(100) NOT NULL,
	value VARCHAR2(200)
);

CREATE TABLE tc_ngw_head_domain (
	id NUMBER PRIMARY KEY,
	name VARCHAR2(100) NOT NULL
);

CREATE TABLE tc_ngw_detail_domain (
	id NUMBER PRIMARY KEY,
	head_id NUMBER NOT NULL,
	value VARCHAR2(100),
	label VARCHAR2(200)
);

CREATE TABLE tc_ngw_notification (
	id NUMBER PRIMARY KEY,
	template_id VARCHAR2(20),
	template_version VARCHAR2(20),
	destination VARCHAR2(200),
	request_queue VARCHAR2(4000),
	entry_date DATE,
	sended_date DATE,
	state VARCHAR2(20),
	description VARCHAR2(4000),
	send_user VARCHAR2(50)
);

CREATE SEQUENCE TC_NGW_NOTIFICATION_SEQ;
