// Stands in for the privacy-status listener type that AMap's SCTX and pickup-spot SDK managers take
// in their constructors (those SDKs are not served by any registry).
package com.amap.sctx;

public interface PrivacyStatusListener {
}
