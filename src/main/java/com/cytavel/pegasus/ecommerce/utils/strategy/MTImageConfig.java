/*
 * Builds the query string for an image-processing request. The Builder collects an action, a scale
 * mode, sizes and an output format, and the constructor joins them into one string that starts
 * with "?x-oss-process=image/". Each size is clamped to 0..4096 when it is set, and a size of 0 is
 * left out of the string. The finished string is logged and stored, and getUrl returns it so
 * callers can append it to a bare image URL.
 */
package com.cytavel.pegasus.ecommerce.utils.strategy;

import com.cytavel.publicbundle.logger.Logger;
import com.cytavel.publicbundle.utils.EmptyUtils;

public class MTImageConfig {

  /**
   * 图片操作
   */
  public static class Action {
    /**
     * 缩放
     */
    public static final String RESIZE = "resize";
    /**
     * 裁剪
     */
    public static final String CROP = "crop";
    /**
     * 圆角边框
     */
    public static final String ROUNDED_CORNERS = "rounded-corners";
    /**
     * 椭圆或圆形
     */
    public static final String CIRCLE = "circle";
  }

  /**
   * 图片尺寸
   */
  public static final int MAX_SIZE = 4096; // 最大尺寸4096

  public static class ScaleType {

    /**
     * 等比缩放
     */
    public static final String LFIT = "m_lfit";

    /**
     * 等比缩放,比例不足，缩放效果受限
     */
    public static final String MFIT = "m_mfit";

    /**
     * 等比缩放，居中裁剪
     */
    public static final String FILL = "m_fill";

    /**
     * 等比缩放，周边填充白色
     */
    public static final String PAD = "m_pad";

    /**
     * 按照指定大小缩放
     */
    public static final String FIXED = "m_fixed";
  }

  /**
   * 图片类型
   */
  public static class ImageType {

    public static final String JPG = "jpg";
    public static final String PNG = "png";
    public static final String WEBP = "webp";
    public static final String GIF = "gif";

  }

  private String url;

  public MTImageConfig(Builder builder) {

    // For example, action resize, mode m_lfit, width 300, height 200 and format webp give
    // ?x-oss-process=image/resize,m_lfit,h_200,w_300/format,webp. Height is always written before
    // width.
    StringBuilder config = new StringBuilder("?x-oss-process=image/");
    config.append(builder.action);

    // A null mode is skipped, so no scale-type parameter is written.
    if (builder.mode != null) {
      config.append(",").append(builder.mode);
    }

    // 高度
    if (builder.height != 0) {
      // Every size parameter is written only when non-zero. Zero is the default, and negative
      // inputs are clamped to it, so both mean "not set".
      config.append(",").append("h_").append(builder.height);
    }
    // 宽度
    if (builder.width != 0) {
      config.append(",").append("w_").append(builder.width);

    }

    //　限定长边
    if (builder.longSide != 0) {
      config.append(",").append("l_").append(builder.longSide);

    }

    // 限定短边
    if (builder.shortSide != 0) {
      config.append(",").append("s_").append(builder.shortSide);
    }

    // The format goes in a separate /format step, added only when the format is non-empty.
    if (EmptyUtils.isNotEmpty(builder.format)) {
      config.append("/format,").append(builder.format);
    }

    url = config.toString();
    Logger.log(MTImageConfig.class.getSimpleName(),url);
  }

  public String getUrl() {
    return url;
  }

  public static class Builder {

    // 默认图片操作
    private String action = Action.RESIZE;
    // 缩放模式
    private String mode;

    /**
     * All four sizes start at 0, which means omitted, and each setter keeps them within
     * 0..MAX_SIZE.
     */
    private int height;
    private int width;
    private int longSide;
    private int shortSide;
    private String format;

    public Builder() {
    }

    /**
     * Pins a size into 0..MAX_SIZE, so -5 becomes 0 and 5000 becomes 4096.
     */
    private int clampSize(int size) {
      checkSize(size);
      if (size < 0) {
        size = 0;
      }
      if (size > MAX_SIZE) {
        size = MAX_SIZE;
      }
      return size;
    }

    private void checkSize(int size) {

    }

    /**
     * 设置输出图像的高度。
     */
    public Builder height(int height) {
      this.height = clampSize(height);
      return this;
    }

    /**
     * Unlike the size setters, the action is stored as given, with no check.
     */
    public Builder action(String action) {
      this.action = action;
      return this;
    }

    /**
     * 设置输出图像的宽度。（单位：像素）
     */
    public Builder width(int width) {
      this.width = clampSize(width);
      return this;
    }

    public MTImageConfig build() {
      return new MTImageConfig(this);
    }

    /**
     * 图片缩放模式。
     */
    public Builder mode(String mode) {
      this.mode = mode;
      return this;
    }

    public Builder longSide(int longSide) {
      this.longSide = clampSize(longSide);
      return this;
    }

    public Builder shortSide(int shortSide) {
      this.shortSide = clampSize(shortSide);
      return this;
    }

    /**
     * 输出图像的格式
     */
    public Builder format(String format) {
      this.format = format;
      return this;
    }
  }
}
