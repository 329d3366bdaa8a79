-- The community site's tables (cliphouse), the forum's members (ipboard) and msdb's map from
-- movies to community videos. Times are epoch seconds.
CREATE TABLE cliphouse.members (
  mem_id INT AUTO_INCREMENT PRIMARY KEY,
  username VARCHAR(100) NOT NULL,
  fname VARCHAR(100),
  lname VARCHAR(100),
  email VARCHAR(255),
  password VARCHAR(255),
  verified CHAR(1) DEFAULT '0'
);

CREATE TABLE cliphouse.profiles (
  mem_id INT PRIMARY KEY,
  joined INT DEFAULT 0,
  birthdate INT DEFAULT 0,
  country INT DEFAULT 0,
  avatar VARCHAR(255),
  updated INT DEFAULT 0,
  last_visit INT DEFAULT 0,
  last_click INT DEFAULT 0,
  approved INT DEFAULT 0
);

CREATE TABLE cliphouse.geo_countries (
  con_id INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(100),
  code VARCHAR(2),
  vat_rate DOUBLE DEFAULT 0,
  currency VARCHAR(3)
);

CREATE TABLE cliphouse.network (
  mem_id INT PRIMARY KEY,
  friends TEXT,
  friends_count INT DEFAULT 0
);

CREATE TABLE cliphouse.mailbox (
  id INT AUTO_INCREMENT PRIMARY KEY,
  mem_id INT,
  per_id INT,
  subject VARCHAR(255),
  message TEXT,
  mailbox VARCHAR(20),
  viewed CHAR(1) DEFAULT '0',
  special VARCHAR(20),
  video INT DEFAULT 0,
  date INT DEFAULT 0
);

CREATE TABLE cliphouse.videos (
  id INT AUTO_INCREMENT PRIMARY KEY,
  mem_id INT,
  title VARCHAR(255),
  description TEXT,
  category INT,
  tags VARCHAR(255),
  date INT DEFAULT 0,
  country INT DEFAULT 0,
  location VARCHAR(255),
  broadcast INT DEFAULT 0,
  comments INT DEFAULT 0,
  comment_voting INT DEFAULT 0,
  responses INT DEFAULT 0,
  ratings INT DEFAULT 0,
  embedding INT DEFAULT 0,
  vhash VARCHAR(255),
  shash VARCHAR(255),
  length INT DEFAULT 0,
  rating INT DEFAULT 0,
  votes INT DEFAULT 0,
  posted INT DEFAULT 0,
  screenshot INT DEFAULT 0,
  converted CHAR(1) DEFAULT '0',
  featured CHAR(1) DEFAULT '0',
  approved CHAR(1) DEFAULT '0',
  viewed INT DEFAULT 0
);

CREATE TABLE cliphouse.channels (
  mem_id INT PRIMARY KEY,
  type VARCHAR(50),
  title VARCHAR(255),
  colors VARCHAR(255),
  boxes VARCHAR(255),
  description TEXT
);

CREATE TABLE cliphouse.members_settings (
  mem_id INT PRIMARY KEY
);

CREATE TABLE ipboard.members (
  id INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255)
);

CREATE TABLE msdb.movie_video_map (
  movie_id BIGINT,
  vid_id INT
);
