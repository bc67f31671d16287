/*
 * Converts image URLs into processed-image URLs by dropping any existing query and appending a
 * parameter string from MTImageConfig. The three methods chain downward. convertUrl adds the FILL
 * scale type, convertUrlWithScaleType adds the WebP format, and the last method does the work.
 * Parameter strings are cached per instance by size, scale type and format, so each combination is
 * built once.
 */
package com.cytavel.pegasus.ecommerce.utils.strategy;

import com.cytavel.publicbundle.utils.EmptyUtils;

import java.util.HashMap;

public class MTWebPUrlStrategy implements MTUrlConvertStrategy {

  private String sizeTemplate = "w_%1$s_h_%2$s";

  private HashMap<String, String> configCache = new HashMap<>();

  private MTImageConfig buildImageConfig(int width, int height, String scaleType, String format) {
    return new MTImageConfig.Builder()
      .width(width)
      .height(height)
      .mode(scaleType)
      .format(format).build();
  }

  // 去除url中的所有参数
  private String stripQuery(String originUrl) {
    // Keeps only the part before the first '?'. Null becomes empty, so the result is then just the
    // parameter string.
    return EmptyUtils.nullToEmpty(originUrl).split("\\?")[0];
  }

  @Override
  public String convertUrl(String originUrl, int width, int height) {
    return convertUrlWithScaleType(originUrl, width, height, MTImageConfig.ScaleType.FILL);
  }

  @Override
  public String convertUrlWithScaleType(String originUrl, int width, int height,
    String scaleType) {
    return convertUrlWithScaleTypeAndFormat(originUrl, width, height, scaleType,
      MTImageConfig.ImageType.WEBP);
  }

  @Override
  public String convertUrlWithScaleTypeAndFormat(String originUrl, int width, int height,
    String scaleType, String format) {
    originUrl = stripQuery(originUrl);
    // Cache key example: 300, 200, m_fill, webp gives w_300_h_200_m_fill_webp. Raw sizes are used,
    // so 5000 and 4096 get separate entries even though both clamp to 4096.
    final String key = String.format(sizeTemplate, width, height) + "_" + scaleType + "_" + format;
    String config = configCache.get(key);
    if (EmptyUtils.isEmpty(config)) {
      config = buildImageConfig(width, height, scaleType, format).getUrl();
      configCache.put(key, config);
    }
    return originUrl + config;
  }
}
