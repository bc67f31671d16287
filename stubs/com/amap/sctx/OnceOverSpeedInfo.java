// Stands in for AMap's SCTX SDK over-speed record (not served): what one over-speed report carries.
package com.amap.sctx;

public class OnceOverSpeedInfo {
}
