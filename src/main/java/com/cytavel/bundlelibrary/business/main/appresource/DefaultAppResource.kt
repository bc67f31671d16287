/*
 * Supplies the default launcher drawable as the app icon resource.
 */
package com.cytavel.bundlelibrary.business.main.appresource

import com.cytavel.majia.R

class DefaultAppResource : IAppResource {

    override fun getIconResId(): Int {
        return R.drawable.default_launcher
    }
}
