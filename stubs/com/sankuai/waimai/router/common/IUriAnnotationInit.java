// Stand-in for WMRouter's (com.sankuai.waimai.router) route table interface; the generated UriAnnotationInit_* implement it.
package com.sankuai.waimai.router.common;

public interface IUriAnnotationInit {
    void init(UriAnnotationHandler handler);
}
