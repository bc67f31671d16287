/*
 * NORMAL stores logs for batched upload; IMMEDIATELY sends each at once.
 */
package com.talrelia.ckubt;

/**
 * 数据发送规则
 *
 */

public enum UploadStrategy {
    NORMAL, IMMEDIATELY
}
