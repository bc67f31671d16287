package com.cytavel.library.announcement.model

/**
 * One announcement: its text, where a tap leads, and its scene type.
 */
class AnnouncementModel {
    var id: Long = 0
    var type: Int = 0
    var content: String? = null
    var skipUrl: String? = null
}
