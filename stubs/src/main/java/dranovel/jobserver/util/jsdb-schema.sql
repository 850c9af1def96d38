-- Stand-in for the job server's schema: only the columns that the cleanup tasklet reads.
-- Each commit reaches the disk at once, so a short run's changes outlive its JVM.
SET WRITE_DELAY FALSE;
CREATE CACHED TABLE ATRAIL ( dtaction TIMESTAMP );
CREATE CACHED TABLE JS_LOG ( idrun BIGINT, dtexit TIMESTAMP );
CREATE CACHED TABLE JOB_LOG ( idrun BIGINT, idjob BIGINT, dtexitwp BIGINT );
CREATE CACHED TABLE TB_LOG ( dtexit TIMESTAMP );
