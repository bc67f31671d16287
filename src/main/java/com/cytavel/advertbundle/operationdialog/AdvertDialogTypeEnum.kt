package com.cytavel.advertbundle.operationdialog

/** Which marketing dialog a pushed message opens. */
enum class AdvertDialogTypeEnum {
    FALL_RED_PACKET_DIALOG
}
