package com.cytavel.userbundle.business.login.model.entity;

/**
 * How the phone number was typed, kept for the sign-in report: inputType 1 at one go / 2 in
 * several goes, inputTime in seconds, inputBack 1 with / 2 without a backspace.
 */
public class UserLoginOperateTrackInfo {
    private int inputType;
    private long inputTime;
    private int inputBack;

    public int getInputType() {
        return inputType;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    public long getInputTime() {
        return inputTime;
    }

    public void setInputTime(long inputTime) {
        this.inputTime = inputTime;
    }

    public int getInputBack() {
        return inputBack;
    }

    public void setInputBack(int inputBack) {
        this.inputBack = inputBack;
    }
}
