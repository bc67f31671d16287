/*
 * Bundles entity metadata, a message, exception text and a LogCondition into a Serializable bean.
 * Jackson is told to ignore unknown properties when reading it.
 */
package com.talrelia.ckubt.model;

import android.text.TextUtils;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UbtLogData implements Serializable {
    private EntityMata entityMata;
    private String message;
    private String exception;
    private LogCondition condition;

    public EntityMata getEntityMata() {
        return entityMata;
    }

    public void setEntityMata(EntityMata entityMata) {
        this.entityMata = entityMata;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getException() {
        return exception;
    }

    public void setException(String exception) {
        this.exception = exception;
        // Non-empty exception text is also copied into the condition under "stackTrace", but only
        // if a condition is already set. Call setCondition first, otherwise the trace lives only
        // in the exception field.
        if (condition != null && !TextUtils.isEmpty(exception)) {
            condition.put("stackTrace", exception);
        }
    }

    public LogCondition getCondition() {
        return condition;
    }

    public void setCondition(LogCondition condition) {
        this.condition = condition;
    }
}
