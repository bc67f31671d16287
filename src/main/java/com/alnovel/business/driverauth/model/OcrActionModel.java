/*
 * Mutable holder for one document. The upload type and business scene are given at construction
 * and have no setters. The other fields are filled in through setters. equals is not overridden,
 * so OcrActionManager's indexOf finds a model only by identity, and a copy with equal fields is
 * not found.
 */
package com.alnovel.business.driverauth.model;

import com.alnovel.business.hybrid.model.OcrModelConfig;
import com.alnovel.business.repo.model.ocr.OcrResult;

/** One document of a multi-document OCR request: its type, scene, photo, status, config and result. */
public class OcrActionModel {
    private Integer uploadType;
    private String mBizScene;
    private String mPath;
    /**
     * The only field with a value before any setter runs.
     */
    private String fromType = "101";
    private Integer currentStatus;
    private Integer ocrType;
    /**
     * No method in this class assigns area or vehicleType. They can only be read.
     */
    private String area;
    private Integer vehicleType;
    private OcrModelConfig config;
    private OcrResult ocrResult;

    public OcrActionModel(Integer uploadType, String bizScene) {
        this.uploadType = uploadType;
        this.mBizScene = bizScene;
    }

    public Integer getUploadType() { return uploadType; }
    public String getMBizScene() { return mBizScene; }
    public String getMPath() { return mPath; }
    public void setMPath(String path) { mPath = path; }
    public String getFromType() { return fromType; }
    public void setFromType(String fromType) { this.fromType = fromType; }
    public Integer getCurrentStatus() { return currentStatus; }
    public void setCurrentStatus(Integer status) { currentStatus = status; }
    public Integer getOcrType() { return ocrType; }
    public void setOcrType(Integer ocrType) { this.ocrType = ocrType; }
    public String getArea() { return area; }
    public Integer getVehicleType() { return vehicleType; }
    public OcrModelConfig getConfig() { return config; }
    public void setConfig(OcrModelConfig config) { this.config = config; }
    public OcrResult getOcrResult() { return ocrResult; }
    public void setOcrResult(OcrResult result) { ocrResult = result; }
}
