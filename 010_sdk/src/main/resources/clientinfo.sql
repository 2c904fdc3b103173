CREATE TABLE IF NOT EXISTS clientinfo (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  groupName VARCHAR(128),
  expire BIGINT,
  pt VARCHAR(255),
  clientId VARCHAR(128),
  extarinfo VARCHAR(2000),
  KEY idx_clientinfo_clientId (clientId),
  KEY idx_clientinfo_groupName (groupName)
) DEFAULT CHARSET=utf8mb4
