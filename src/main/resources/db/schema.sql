-- Tables of the module's own SQL, created in the embedded database at first use.
-- t_sim_data_lock: bills taken by a batch (BillOperationLockUtil); a bill is taken once per entity.
CREATE TABLE IF NOT EXISTS t_sim_data_lock (
    fid BIGINT NOT NULL PRIMARY KEY,
    fbatchno VARCHAR(100) NOT NULL,
    fcreatedate TIMESTAMP,
    fcreater BIGINT,
    foperatekey VARCHAR(100),
    funiquekey VARCHAR(200) NOT NULL,
    fentitykey VARCHAR(100) NOT NULL
);
CREATE UNIQUE INDEX IF NOT EXISTS idx_sim_data_lock_bill ON t_sim_data_lock (fentitykey, funiquekey);
CREATE INDEX IF NOT EXISTS idx_sim_data_lock_batch ON t_sim_data_lock (fbatchno);
