/*
 * Holds one process entry as getAllProcess reads it from a service reply: name, numeric state,
 * description and start time, all fixed at construction.
 */
package com.callaria.component.pmservice.api;

import java.util.Date;

public class Process {
	/**
	 * Named values for getState; getAllProcess stores whatever number the reply holds other than
	 * -1.
	 */
	public static final int STATE_RUNNING = 0;
	public static final int STATE_SHUTDOWN = 1;
	private String name;
	private int state;
	private String descr;
	private Date startTime;

	public Process(String name, int state, String descr, Date startTime) {
		this.name = name;
		this.state = state;
		this.descr = descr;
		this.startTime = startTime;
	}

	public String getDescr() {
		return descr;
	}

	public String getName() {
		return name;
	}

	public int getState() {
		return state;
	}

	public Date getStartTime() {
		return startTime;
	}

	@Override
	public String toString() {
		return String.format("Process[name: %s state: %d descr: %s startTime: %s]", name, state,
				descr, startTime);
	}

}
