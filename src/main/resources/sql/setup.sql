-- Run as the MariaDB root user: re-creates msdb's three databases and its user.
DROP DATABASE IF EXISTS msdb;
DROP DATABASE IF EXISTS cliphouse;
DROP DATABASE IF EXISTS ipboard;
CREATE DATABASE msdb CHARACTER SET utf8mb4;
CREATE DATABASE cliphouse CHARACTER SET utf8mb4;
CREATE DATABASE ipboard CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'msdb'@'localhost' IDENTIFIED BY 'msdb';
CREATE USER IF NOT EXISTS 'msdb'@'127.0.0.1' IDENTIFIED BY 'msdb';
GRANT ALL PRIVILEGES ON msdb.* TO 'msdb'@'localhost', 'msdb'@'127.0.0.1';
GRANT ALL PRIVILEGES ON cliphouse.* TO 'msdb'@'localhost', 'msdb'@'127.0.0.1';
GRANT ALL PRIVILEGES ON ipboard.* TO 'msdb'@'localhost', 'msdb'@'127.0.0.1';
FLUSH PRIVILEGES;
