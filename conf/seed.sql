-- The example tenant DEMO, its organisation and its import task DEMO:USERS (folder syn/DEMO/users, every 60 seconds).
MERGE INTO SAAS_TENANT KEY(id) VALUES ('tenant-demo', 'DEMO');
MERGE INTO um_organization KEY(id) VALUES ('org-demo', 'DEMO');
MERGE INTO um_syn_task (id, enable, period, subfolder, runningtimeranges, syntocache, name, TENANT_ID, type,
	passwordtype, defaultValidate) KEY(id)
	VALUES ('DEMO:USERS', 1, 60, 'users', '00:00-23:59', 0, 'USERS', 'tenant-demo', 1, 1, 12);
