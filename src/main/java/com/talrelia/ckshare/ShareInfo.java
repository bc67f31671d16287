/*
 * A mutable bean that ShareCore reads at the moment of each share, so changing it between calls
 * changes what the next share sends. Every field starts null or 0, and no setter checks its value.
 */
package com.talrelia.ckshare;

/**
 * What one share carries: the page link with its title, text and thumbnail, an optional WeChat
 * mini program, and an optional Base64 image for image shares.
 */
public class ShareInfo {
    private int shareType;
    private String title;
    private String desc;
    private String content;
    private String imageUrl;
    private String shareUrl;
    /**
     * Decoded with Base64 default flags in an image share. When null, an image share falls back to
     * a web page share.
     */
    private String imageBase64;
    /**
     * The three mini program fields are read only in share mode 6.
     */
    private String miniProgramUserName;
    private String miniProgramPath;
    /**
     * Passed to WeChat's mini program object as is, and 0 until set.
     */
    private int miniProgramType;

    public int getShareType() { return shareType; }
    public void setShareType(int shareType) { this.shareType = shareType; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public String getShareUrl() { return shareUrl; }
    public void setShareUrl(String shareUrl) { this.shareUrl = shareUrl; }
    public String getImageBase64() { return imageBase64; }
    public void setImageBase64(String imageBase64) { this.imageBase64 = imageBase64; }
    public String getMiniProgramUserName() { return miniProgramUserName; }
    public void setMiniProgramUserName(String miniProgramUserName) { this.miniProgramUserName = miniProgramUserName; }
    public String getMiniProgramPath() { return miniProgramPath; }
    public void setMiniProgramPath(String miniProgramPath) { this.miniProgramPath = miniProgramPath; }
    public int getMiniProgramType() { return miniProgramType; }
    public void setMiniProgramType(int miniProgramType) { this.miniProgramType = miniProgramType; }
}
