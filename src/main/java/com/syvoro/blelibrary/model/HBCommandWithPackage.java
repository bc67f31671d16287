/*
 * Holds a command already split into package byte arrays; the list is stored and returned as
 * given.
 */
package com.syvoro.blelibrary.model;

import java.util.List;

public class HBCommandWithPackage {
    private List<byte[]> packageDataList;

    public HBCommandWithPackage(List<byte[]> data) {
        this.packageDataList = data;
    }

    public List<byte[]> getPackageDataList() {
        return packageDataList;
    }

    public void setPackageDataList(List<byte[]> packageDataList) {
        this.packageDataList = packageDataList;
    }
}
