package org.soafaces.bundle.workflow;

/**
 * Stand-in for the job server's tasklet type: a step of a job that the host runs.
 */
public interface Tasklet
{
    void onExecute( TaskletInputContext inputContext, TaskletOutputContext outputContext );
}
