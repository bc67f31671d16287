/*
 * Callback that receives the response adapter when an ad interaction yields a result.
 */
package com.cytavel.ads.base

import com.cytavel.ads.adapters.IAdsResponseAdapter

interface AdInteractiveListener {
    fun onAdInteractiveResult(adapter: IAdsResponseAdapter)
}
