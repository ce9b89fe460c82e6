/*
 * A plain data holder with public fields and no logic; sampleRate is 0 until it is set.
 */
package com.cytavel.hiubt.model;

/**
 * A server flow-control rule (config center "TianqiClientLimitFlow"): events of eventType
 * ("ALL" for every type) whose key property equals paramValue are sampled at sampleRate percent.
 */
public class FlowRule {
    public String eventType;
    public String paramValue;
    public int sampleRate;
}
