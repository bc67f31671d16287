// Stand-in for Ariver's page load parameters (com.alibaba.ariver.engine.api.bridge.model), part of the mPaaS
// mini program engine no public registry serves.
package com.alibaba.ariver.engine.api.bridge.model

class LoadParams {
    var url: String? = null
}
