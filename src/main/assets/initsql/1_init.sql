CREATE TABLE sys_conf (name VARCHAR(50) PRIMARY KEY NOT NULL, val TEXT NOT NULL DEFAULT '');
CREATE TABLE region_conf (id INTEGER PRIMARY KEY NOT NULL, pid INTEGER NOT NULL DEFAULT 0, name VARCHAR(50) NOT NULL DEFAULT '');
CREATE INDEX region_conf_pid ON region_conf (pid);
INSERT INTO sys_conf (name, val) VALUES ('region_version', '0');
