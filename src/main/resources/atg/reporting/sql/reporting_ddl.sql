-- Dataset tables of the reporting mappers (config/atg/reporting/mappers). One row per recorded
-- event: the dataset id, the event time, then the mapped properties.

CREATE TABLE IF NOT EXISTS dss_audit_trail (
  dataset_id     VARCHAR(64) NOT NULL,
  event_time     TIMESTAMP NOT NULL,
  label          VARCHAR(254),
  process_name   VARCHAR(254),
  segment_name   VARCHAR(254),
  profile_id     VARCHAR(40),
  session_id     VARCHAR(100)
);

CREATE TABLE IF NOT EXISTS dss_process_event (
  dataset_id     VARCHAR(64) NOT NULL,
  event_time     TIMESTAMP NOT NULL,
  process_name   VARCHAR(254),
  segment_name   VARCHAR(254),
  profile_id     VARCHAR(40)
);
