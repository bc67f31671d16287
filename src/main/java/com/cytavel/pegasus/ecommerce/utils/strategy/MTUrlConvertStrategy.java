/*
 * Declares ways to turn an image URL into a resized one: from size alone, or with an explicit
 * scale type and output format.
 */
package com.cytavel.pegasus.ecommerce.utils.strategy;

public interface MTUrlConvertStrategy {

  String convertUrl(String originUrl, int width, int height);

  String convertUrlWithScaleType(String originUrl, int width, int height, String scaleType);

  String convertUrlWithScaleTypeAndFormat(String originUrl, int width, int height, String scaleType, String format);
}
