package com.cytavel.advertbundle.interact

/**
 * What a page passes with its adverts: its business info goes into the dialogs' reports, kept as a
 * HashMap (the operation dialogs read it back as one).
 */
class AdvertParams(businessInfo: Map<String, String>? = null) {
    val businessInfo: HashMap<String, String>? = businessInfo?.let { HashMap(it) }
}
