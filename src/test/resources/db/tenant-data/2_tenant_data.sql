insert into tenant_data values ('${tenantId}');
