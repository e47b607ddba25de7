CREATE TABLE IF NOT EXISTS urule_exd_datalink (
  id VARCHAR(64) NOT NULL PRIMARY KEY,
  name VARCHAR(200),
  code VARCHAR(100),
  bindtype VARCHAR(20),
  sql_ds VARCHAR(100),
  bind TEXT,
  projectid BIGINT,
  in_param TEXT,
  out_param TEXT,
  out_datatype VARCHAR(20),
  remark VARCHAR(500),
  createdate DATETIME,
  createuser VARCHAR(100),
  updatedate DATETIME,
  updateuser VARCHAR(100)
);
CREATE TABLE IF NOT EXISTS urule_exd_ds_api (
  id VARCHAR(64) NOT NULL PRIMARY KEY,
  name VARCHAR(200),
  url VARCHAR(1000),
  req_type VARCHAR(20),
  req_header TEXT,
  req_param TEXT,
  res_param TEXT,
  res_code VARCHAR(100),
  res_rpath VARCHAR(200),
  resrootdatatype VARCHAR(20),
  channelname VARCHAR(100),
  sccuretype VARCHAR(50),
  datafilter TEXT,
  remark VARCHAR(500),
  projectid BIGINT,
  createdate DATETIME,
  createuser VARCHAR(100),
  updatedate DATETIME,
  updateuser VARCHAR(100)
);
CREATE TABLE IF NOT EXISTS urule_exd_ds_sql (
  id VARCHAR(64) NOT NULL PRIMARY KEY,
  name VARCHAR(200),
  db_type VARCHAR(50),
  driver_class_name VARCHAR(200),
  url VARCHAR(1000),
  username VARCHAR(100),
  password VARCHAR(200),
  initial_size INT,
  max_active INT,
  validation_query VARCHAR(200),
  create_date DATETIME,
  create_user VARCHAR(100),
  update_date DATETIME,
  update_user VARCHAR(100)
);
CREATE TABLE IF NOT EXISTS urule_exd_rest (
  restId VARCHAR(64) NOT NULL PRIMARY KEY,
  code VARCHAR(100),
  name VARCHAR(200),
  remark VARCHAR(500),
  restInput TEXT,
  restOutput TEXT,
  projectId BIGINT,
  createDate DATETIME,
  createUser VARCHAR(100),
  updateDate DATETIME,
  updateUser VARCHAR(100)
);
CREATE TABLE IF NOT EXISTS urule_exd_var_bind (
  uuid VARCHAR(64) NOT NULL PRIMARY KEY,
  name VARCHAR(200),
  type VARCHAR(20),
  fileId BIGINT,
  ds VARCHAR(100),
  bind TEXT,
  createDate DATETIME,
  createUser VARCHAR(100),
  updateDate DATETIME,
  updateUser VARCHAR(100)
);
