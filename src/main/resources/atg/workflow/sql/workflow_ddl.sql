-- Server roles of the workflow process manager (its ProcessClusterManager): server id and its type
CREATE TABLE IF NOT EXISTS workflow_server_id (server_id VARCHAR(254) NOT NULL PRIMARY KEY, server_type INTEGER NOT NULL);
