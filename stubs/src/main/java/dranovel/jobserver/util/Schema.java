package dranovel.jobserver.util;

/**
 * Stand-in for the job server's table names; the tables are created from jsdb-schema.sql.
 */
public class Schema
{
    public static final String ATRAIL = "ATRAIL";
    public static final String JS_LOG = "JS_LOG";
    public static final String JOB_LOG = "JOB_LOG";
    public static final String TB_LOG = "TB_LOG";
}
