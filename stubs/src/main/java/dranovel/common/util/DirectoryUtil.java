package dranovel.common.util;

import java.io.File;

import org.apache.commons.io.FileUtils;

/**
 * Stand-in for the job server's directory helper.
 */
public class DirectoryUtil
{
    /** Removes the folder and everything under it. */
    public static void deleteDirList( File pDir )
    {
        FileUtils.deleteQuietly( pDir );
    }
}
