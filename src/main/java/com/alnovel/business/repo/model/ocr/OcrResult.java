package com.alnovel.business.repo.model.ocr;

/** One document's outcome, returned to the H5 page as JSON: validity, image, recognised text, source. */
public class OcrResult {
    public int validateResult;
    public String imageUrl;
    public String ocrInfoString;
    public int skipPhotograph;
    private String ocrType;
    private String imageSourceType;

    public String getOcrType() { return ocrType; }
    public void setOcrType(String ocrType) { this.ocrType = ocrType; }
    public String getImageSourceType() { return imageSourceType; }
    public void setImageSourceType(String imageSourceType) { this.imageSourceType = imageSourceType; }
}
