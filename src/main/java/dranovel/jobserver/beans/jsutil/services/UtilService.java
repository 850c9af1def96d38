/*
 * Exposes the isHSQL endpoint, which the customizer calls in edit and design mode to decide
 * whether to offer the database backup box.
 */
package dranovel.jobserver.beans.jsutil.services;

import org.soafaces.services.annotation.ServiceEndpoint;

import dranovel.jobserver.util.ResourceFactory;
import dranovel.wgf.base.WebLog;

public class UtilService
{
    @ServiceEndpoint(name="isHSQL")
    public boolean isHSQL()
    {
        WebLog.getInstance().logMsg("isHSQL start");
        // The answer comes from isStandardProduct alone; the log line is written before each
        // check.
        if (ResourceFactory.getInstance().getMuftah().isStandardProduct() == true)
        {
            return true;
        }
        return false;
    }
}
