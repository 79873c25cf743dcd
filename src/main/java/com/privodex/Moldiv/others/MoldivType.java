/*
 * Holds the ActionTaskId enum, which separates a main task from a sub task.
 */
package com.privodex.Moldiv.others;

public class MoldivType {
	
	public enum ActionTaskId { TASK_MAIN, TASK_SUB }
}
