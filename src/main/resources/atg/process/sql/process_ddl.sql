-- Server roles of the process managers (ProcessClusterManager): server id and its type (0 = process editor, 1 = global, 2 = individual)
CREATE TABLE IF NOT EXISTS process_server_id (server_id VARCHAR(254) NOT NULL PRIMARY KEY, server_type INTEGER NOT NULL);
