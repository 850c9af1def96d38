package org.soafaces.bundle.workflow;

/**
 * Stand-in for the job server's input context: hands the step's input bean to the tasklet.
 */
public class TaskletInputContext
{
    private final Object _oInputBean;

    public TaskletInputContext( Object pInputBean )
    {
        _oInputBean = pInputBean;
    }

    public Object getInputBean( )
    {
        return _oInputBean;
    }
}
