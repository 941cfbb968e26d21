INSERT INTO tc_ngw_template VALUES ('1', '1', 'Your code is ready', '600000000', NULL, 'SMS', NULL, '08:00', '22:00', 'SMS_QUEUE', 'ES', 'S');
INSERT INTO tc_ngw_template VALUES ('1', '2', 'Your new code is ready', '600000000', NULL, 'SMS', NULL, '08:00', '22:00', 'SMS_QUEUE', 'ES', 'S');
INSERT INTO tc_ngw_template VALUES ('2', '1', 'Old message', '600000000', NULL, 'SMS', NULL, NULL, NULL, 'SMS_QUEUE', 'ES', 'N');
INSERT INTO tc_ngw_template VALUES ('3', '1', 'Your invoice is attached', 'billing@example.com', 'Invoice', 'SMTP', NULL, NULL, NULL, 'MAIL_QUEUE', 'MX', 'S');
INSERT INTO tc_ngw_parameter VALUES ('1', '1', 'receiver', 'MSISDN');
INSERT INTO tc_ngw_parameter VALUES ('1', '2', 'receiver', 'MSISDN');
INSERT INTO tc_ngw_parameter VALUES ('1', '2', 'code', 'NUMBER');
INSERT INTO tc_ngw_parameter VALUES ('3', '1', 'receiver', 'EMAIL');

INSERT INTO tc_ngw_conf VALUES ('APPLICATION_NAME', 'NotificationGateway');
INSERT INTO tc_ngw_conf VALUES ('CACHE_TIMEOUT', '2');

INSERT INTO tc_ngw_platform VALUES (1, 'SMSC_MAIN', 'localhost', 2775, 'SMS', 'ES');
INSERT INTO tc_ngw_platform VALUES (2, 'MAIL_MAIN', 'localhost', 3025, 'SMTP', 'MX');
INSERT INTO tc_ngw_platform_param VALUES (1, 'SESSION_NAME', 'NGW');
INSERT INTO tc_ngw_platform_param VALUES (1, 'TIMEOUT', '10000');
INSERT INTO tc_ngw_platform_param VALUES (1, 'SYSTEM_ID', 'ngw');
INSERT INTO tc_ngw_platform_param VALUES (1, 'PASSWORD', 'secret');
INSERT INTO tc_ngw_platform_param VALUES (1, 'TON_ORIGEN', '5');
INSERT INTO tc_ngw_platform_param VALUES (1, 'NPI_ORIGEN', '0');
INSERT INTO tc_ngw_platform_param VALUES (1, 'TON_DESTINO', '1');
INSERT INTO tc_ngw_platform_param VALUES (1, 'NPI_DESTINO', '1');

INSERT INTO tc_ngw_head_domain VALUES (1, 'COUNTRIES');
INSERT INTO tc_ngw_head_domain VALUES (2, 'CURRENCIES');
INSERT INTO tc_ngw_detail_domain VALUES (1, 1, 'ES', 'Spain');
INSERT INTO tc_ngw_detail_domain VALUES (2, 1, 'MX', 'Mexico');
INSERT INTO tc_ngw_detail_domain VALUES (3, 2, 'EUR', 'Euro');
