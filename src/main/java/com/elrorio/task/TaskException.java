package com.elrorio.task;

/**
 * Thrown when a task was cancelled while waiting for it to finish.
 */
public class TaskException extends Exception
{
}
