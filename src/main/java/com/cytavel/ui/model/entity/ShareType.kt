package com.cytavel.ui.model.entity

import androidx.annotation.DrawableRes

/** One item of the share sheet: its icon and the name shown under it. */
data class ShareType(@DrawableRes val iconRes: Int, val shareTypeName: String)
