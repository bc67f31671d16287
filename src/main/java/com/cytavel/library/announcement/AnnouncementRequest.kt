package com.cytavel.library.announcement

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** The announcements of a scene (noticeType). */
@ActionValue("platform.notice.list")
class AnnouncementRequest(var noticeType: Int = 0) : BaseApiModel()
