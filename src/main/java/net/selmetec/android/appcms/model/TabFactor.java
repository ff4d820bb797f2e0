/*
 * Bundles one tab's header, body and button views with an optional task and a flag that records
 * whether the task has run; TabManager reads that flag to skip the task when switching back to a
 * tab.
 */
package net.selmetec.android.appcms.model;

import android.view.View;

/**
 *  TabManager で利用されるデータフレーム。
 */
public class TabFactor {
	
	private View header;
	private View body;
	private View button;
	private Runnable task;
	private boolean isCalled;
	
	public TabFactor() {
	}
	
	public TabFactor(View header, View body, View button) {
		this.header = header;
		this.body = body;
		this.button = button;
	}

	public TabFactor(View header, View body, View button, Runnable task) {
		this.header = header;
		this.body = body;
		this.button = button;
		this.task = task;
	}
	
	public View getHeader() {
		return header;
	}
	public void setHeader(View header) {
		this.header = header;
	}
	public View getButton() {
		return button;
	}
	public void setButton(View button) {
		this.button = button;
	}
	public View getBody() {
		return body;
	}
	public void setBody( View body) {
		this.body = body;
	}
	/**
	 * With no task, nothing runs and the flag keeps its value; the flag is set only after the task
	 * returns, so a task that throws leaves it false.
	 */
	public void run(){
		if(task != null){
			task.run();
			isCalled = true;
		}
	}
	public void setTask(Runnable task) {
		this.task = task;
	}
	public boolean isCalled() {
		return isCalled;
	}
	public void setCalled(boolean isCalled) {
		this.isCalled = isCalled;
	}
	
	
	
}
