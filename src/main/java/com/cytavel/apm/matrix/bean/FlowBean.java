/*
 * Plain holder of an event, a metric type and an integer limit percent.
 */
package com.cytavel.apm.matrix.bean;

public class FlowBean {

	public String event;
	public String metricType;
	public int limitPercent;
}
