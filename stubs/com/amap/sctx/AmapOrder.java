// Stands in for AMap's SCTX SDK order (not served): the order the driver route callbacks name.
package com.amap.sctx;

public class AmapOrder {
}
