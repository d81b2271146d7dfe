create table tenant (id varchar(9), jdbc_url varchar(99));
create table tenant_data (tenant_id varchar(9));
