-- Example data for examples/cockpit.txt: currencies, a user, org views, orgs and their structure,
-- the user's org permissions, and the white zh_CN board addresses of two cockpit iframes.
INSERT INTO T_BD_CURRENCY (FID, FNUMBER, FNAME) VALUES (1, 'CNY', '人民币'), (2, 'USD', '美元');
INSERT INTO T_BOS_USER (FID, FNAME) VALUES (1, '张三');
INSERT INTO T_BOS_ORG_VIEWSCHEMA (FID, FNUMBER, FNAME) VALUES (1, 'dfv', '默认资金组织视图'), (2, 'fv1', '资金视图');
INSERT INTO T_BOS_ORG (FID, FNAME, FBASECURRENCYID) VALUES (1, '集团', 1), (2, '华东公司', 1), (3, '香港公司', 2);
INSERT INTO T_BOS_ORG_STRUCTURE (FID, FVIEWID, FORGID, FPARENTID) VALUES
  (1, 2, 1, NULL), (2, 2, 2, 1), (3, 2, 3, 1), (4, 1, 1, NULL);
INSERT INTO T_PERM_USERORG (FID, FUSERID, FORGID) VALUES (1, 1, 1), (2, 1, 2), (3, 1, 3);
INSERT INTO T_TDA_QINGBOARD (FID, FCONTROL, FSRC, FTHEME, FLANGUAGE, FENABLE) VALUES
  (1, 'iframesynthesis', '.?formId=tda_rp_design_show&configtag=tda_anls_synthesis', 'white', 'zh_CN', TRUE),
  (2, 'iframecash', '.?formId=tda_rp_design_show&configtag=tda_anls_cashanls', 'white', 'zh_CN', TRUE);
