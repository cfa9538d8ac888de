-- Attachments. Run at every start: on a database that has them, the creates fail and are ignored.

-- FILE_CONTENT holds the content under DB storage; FILE_PATH the folder under DISK storage.
CREATE TABLE ATTACHED_FILE (
  ID VARCHAR2(32) PRIMARY KEY,
  FILE_NAME VARCHAR2(1000) NOT NULL,
  FILE_TYPE VARCHAR2(200),
  FILE_PATH VARCHAR2(1000),
  FILE_CONTENT BLOB
);

-- The single current folder of disk storage
CREATE TABLE ATTACH_FILE_FOLDER (
  FOLDER_NAME VARCHAR2(200) NOT NULL
);
