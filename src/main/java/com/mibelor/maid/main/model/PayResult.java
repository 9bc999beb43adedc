/*
 * Holds a task id and an integer result, both set only in the constructor, exposed through getters
 * and printed by toString.
 */
package com.mibelor.maid.main.model;

public class PayResult {
	private int taskId;
	
	private int result;
	public PayResult(int result, int taskId) {
		this.result = result;
		this.taskId = taskId;
	}
	
	public int getTaskId() {
		return taskId;
	}
	
	public int getResult() {
		return result;
	}
	
	@Override
	public String toString() {
		return new StringBuffer().append("ResultPay taskId=")
				.append(taskId)
				.append(", result=")
				.append(result).toString();
	}
}
