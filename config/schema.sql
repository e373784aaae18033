-- Tables of database pool frdb (Apache Derby stands in for DB2).
-- Load once with Derby's ij, connected as the pool's user (see README).
-- Plain statements, each ended by a semicolon, no semicolon inside a comment.

-- Parameter files written by ParaFileSynTask: one row per file, FIL_NUM = the section name in SYSDATA/parafile.xml
CREATE TABLE FR_PAM_FIL (
	FIL_NUM VARCHAR(32) NOT NULL PRIMARY KEY,
	FIL_HAS VARCHAR(64),
	FIL_LEN BIGINT,
	FIL_DATTIM TIMESTAMP
);

-- Transaction information (validate.xml tranInfo): codes with VAL_SWITCH '1' are validated
CREATE TABLE TRAN_INFO (
	TRAN_CODE VARCHAR(16) NOT NULL PRIMARY KEY,
	VAL_SWITCH CHAR(1) NOT NULL,
	TRAN_DESP VARCHAR(64)
);

-- Transaction control tables (validate.xml ctrlMapping): one row per validated request
CREATE TABLE TRAN_CTRL (
	TRAN_SEQ CHAR(14) NOT NULL PRIMARY KEY,
	TRAN_CODE VARCHAR(16) NOT NULL
);

CREATE TABLE TRAN_CTRL2 (
	TRAN_SEQ CHAR(14) NOT NULL PRIMARY KEY,
	TRAN_CODE VARCHAR(16) NOT NULL
);

INSERT INTO FR_PAM_FIL (FIL_NUM) VALUES ('TRANDESC');
INSERT INTO FR_PAM_FIL (FIL_NUM) VALUES ('TRANSWITCH');
INSERT INTO FR_PAM_FIL (FIL_NUM) VALUES ('TRANLIST');

INSERT INTO TRAN_INFO (TRAN_CODE, VAL_SWITCH, TRAN_DESP) VALUES ('T001', '1', 'Transfer');
INSERT INTO TRAN_INFO (TRAN_CODE, VAL_SWITCH, TRAN_DESP) VALUES ('T002', '0', 'Query');
