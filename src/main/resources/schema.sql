create table t_vb_project (
	id integer primary key,
	pname varchar(64) not null,
	pname_en varchar(64) not null,
	pvname varchar(64) not null,
	pvname_en varchar(64) not null,
	isBuilding boolean not null default 0
);
