-- Stand-in for the drug database the app downloads: the tables and columns DBAdapter reads, with
-- a few sample drugs. stubs/server.py builds EndoAppDB.sqlite from this file and serves it zipped.
-- Two routed drugs interact when their DDI codexes add up to 32000; the master rows and the
-- monographs are keyed by codex, as the app's queries look them up.
CREATE TABLE RMINMID1_MED_NAME (MED_NAME_ID INTEGER, MED_NAME TEXT);
CREATE TABLE RMEDMGL0_MED_GENERIC_MED_LINK (MED_CONCEPT_ID INTEGER, MED_CONCEPT_ID_TYP INTEGER, GENERIC_MED_CONCEPT_ID INTEGER);
CREATE TABLE RMIRMID1_ROUTED_MED (ROUTED_MED_ID INTEGER, MED_NAME_ID INTEGER, MED_ROUTED_MED_ID_DESC TEXT);
CREATE TABLE RDDIMRM0_ROUTED_MED_LINK (ROUTED_MED_ID INTEGER, DDI_CODEX INTEGER);
CREATE TABLE RADIMMA5_MSTR (DDI_CODEX INTEGER, DDI_DES TEXT, DDI_MONOX INTEGER);
CREATE TABLE RADIMMO5_MONO (DDI_MONOX INTEGER, IAMTEXTN TEXT);

INSERT INTO RMINMID1_MED_NAME VALUES
  (1, 'warfarin'), (2, 'aspirin'), (3, 'simvastatin'), (4, 'clarithromycin'), (5, 'acetaminophen'), (6, 'amiodarone'),
  (11, 'Coumadin'), (12, 'Jantoven'), (13, 'Bayer Aspirin'), (14, 'Zocor'), (15, 'Biaxin'), (16, 'Tylenol'), (17, 'Cordarone'),
  (18, 'Bayer Back and Body');
-- Each brand links to its generic name; each generic name links to itself.
INSERT INTO RMEDMGL0_MED_GENERIC_MED_LINK VALUES
  (1, 1, 1), (2, 1, 2), (3, 1, 3), (4, 1, 4), (5, 1, 5), (6, 1, 6),
  (11, 1, 1), (12, 1, 1), (13, 1, 2), (14, 1, 3), (15, 1, 4), (16, 1, 5), (17, 1, 6), (18, 1, 2);
INSERT INTO RMIRMID1_ROUTED_MED VALUES
  (101, 11, 'Coumadin 5 mg oral tablet'), (102, 11, 'Coumadin 5 mg injection'), (111, 12, 'Jantoven 5 mg oral tablet'),
  (121, 13, 'Bayer Aspirin 325 mg oral tablet'), (131, 14, 'Zocor 20 mg oral tablet'), (141, 15, 'Biaxin 500 mg oral tablet'),
  (151, 16, 'Tylenol 500 mg oral tablet'), (161, 17, 'Cordarone 200 mg oral tablet'),
  (171, 18, 'Bayer Back and Body 500 mg oral tablet');
-- Sixty drugs that all interact with Cordarone, so that its list takes more than one page.
INSERT INTO RMIRMID1_ROUTED_MED
  WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM n WHERE i < 60)
  SELECT 1000 + i, 900 + i, printf('Interactor %02d oral tablet', i) FROM n;
INSERT INTO RDDIMRM0_ROUTED_MED_LINK VALUES
  (101, 100), (101, 200), (102, 100), (102, 200), (111, 100), (111, 200),
  (121, 31900), (131, 300), (141, 31800), (141, 31700), (161, 500), (171, 31900);
INSERT INTO RDDIMRM0_ROUTED_MED_LINK
  WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM n WHERE i < 60)
  SELECT 1000 + i, 31500 FROM n;
INSERT INTO RADIMMA5_MSTR VALUES
  (100, 'Warfarin / Aspirin: increased risk of bleeding', 100), (31900, 'Aspirin / Warfarin: increased risk of bleeding', 31900),
  (200, 'Warfarin / Clarithromycin: raised warfarin levels', 200), (31800, 'Clarithromycin / Warfarin: raised warfarin levels', 31800),
  (300, 'Simvastatin / Clarithromycin: risk of myopathy', 300), (31700, 'Clarithromycin / Simvastatin: risk of myopathy', 31700),
  (500, 'Amiodarone / Interactor: QT prolongation', 500), (31500, 'Interactor / Amiodarone: QT prolongation', 31500);
INSERT INTO RADIMMO5_MONO
  SELECT DDI_MONOX, 'MONOGRAPH TITLE: ' || DDI_DES FROM RADIMMA5_MSTR;
INSERT INTO RADIMMO5_MONO
  SELECT DDI_MONOX, 'MONOGRAPH TITLE: Severity: ' || CASE WHEN DDI_MONOX IN (300, 31700) THEN 'major' ELSE 'moderate' END FROM RADIMMA5_MSTR;
