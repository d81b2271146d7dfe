insert into tenant values ('t1', null), ('t2', 'jdbc:h2:mem:db2'), ('t3', 'jdbc:h2:mem:none'), ('', null);
