/*
 * Builds a resized image URL at the given width and height, or at the device screen size read once
 * in the constructor. It always uses the proportional LFIT scale type and the parent's WebP output
 * format.
 */
package com.cytavel.pegasus.ecommerce.utils.strategy;

import android.content.Context;
import android.graphics.Point;

import com.cytavel.publicbundle.utils.DeviceUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MTFullScreenUrlStrategy extends MTWebPUrlStrategy {

  public static final int UNSPECIFIED = -1;

  private Point screenSize;

  public MTFullScreenUrlStrategy(Context context) {
    super();
    screenSize = DeviceUtil.getScreenSize(context);
  }

  @Retention(RetentionPolicy.SOURCE)
  public @interface Size {

  }

  @Override
  public String convertUrl(String url, @Size int width, @Size int height) {
    // Both sizes must be given. If either one is -1, both are replaced by the screen size, so
    // (300, -1) on a 1080x1920 screen becomes 1080x1920.
    if (width != UNSPECIFIED && height != UNSPECIFIED) {
      return super.convertUrlWithScaleType(url, width, height, MTImageConfig.ScaleType.LFIT);
    } else {
      return super
        .convertUrlWithScaleType(url, screenSize.x, screenSize.y, MTImageConfig.ScaleType.LFIT);
    }
  }
}
