CREATE TABLE IF NOT EXISTS sns_userinfo (
  Id BIGINT NOT NULL PRIMARY KEY,
  phoneNumber VARCHAR(32),
  email VARCHAR(128),
  career VARCHAR(64),
  resideProvince VARCHAR(64),
  resideCity VARCHAR(64),
  sex INT,
  birthDay INT,
  birthMonth INT,
  birthYear INT,
  updateTime BIGINT
) DEFAULT CHARSET=utf8mb4;
