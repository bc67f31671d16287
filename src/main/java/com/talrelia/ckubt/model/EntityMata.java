package com.talrelia.ckubt.model;

import java.io.Serializable;

/**
 * Meta of a log: the metric is the event id the log was recorded under.
 */
public class EntityMata implements Serializable {
    private String metric;

    public String getMetric() {
        return metric;
    }

    public void setMetric(String metric) {
        this.metric = metric;
    }
}
