package com.cytavel.middlemoped.absdk

/** The AB test result the moped gateway answers with. */
class AbResult

/** Told the AB test result, null when there is none. */
interface OnResult {
    fun onResult(result: AbResult?)
}
