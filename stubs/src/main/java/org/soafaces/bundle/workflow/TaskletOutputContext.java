package org.soafaces.bundle.workflow;

/**
 * Stand-in for the job server's output context; the cleanup tasklet writes nothing to it.
 */
public class TaskletOutputContext
{
}
