/*
 * Told either that a scene has no announcement or which one is current.
 */
package com.cytavel.library.announcement

import com.cytavel.library.announcement.model.AnnouncementModel

interface OnAnnouncementListener {
    fun onAnnouncementEmpty()
    fun onAnnouncementLoaded(announcementModel: AnnouncementModel)
}
