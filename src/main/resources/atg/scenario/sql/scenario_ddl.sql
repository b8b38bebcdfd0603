-- Server roles of the scenario manager (ScenarioClusterManager): server id and its type (0 = editor, 1 = global, 2 = individual)
CREATE TABLE IF NOT EXISTS scenario_server_id (server_id VARCHAR(254) NOT NULL PRIMARY KEY, server_type INTEGER NOT NULL);
CREATE TABLE IF NOT EXISTS preview_scenario_server_id (server_id VARCHAR(254) NOT NULL PRIMARY KEY, server_type INTEGER NOT NULL);
