// Stand-in for mPaaS's preset mini-program resources (com.mpaas.tinyappcommonres), no public registry serves
// it: no preset packages ship in this build.
package com.mpaas.tinyappcommonres

import com.alipay.mobile.nebula.provider.H5AppCenterPresetProvider

class TinyAppCenterPresetProvider : H5AppCenterPresetProvider {
    override fun getPresetAppIds(): Set<String> = emptySet()
}
