package com.cytavel.moped.platform.route

/** Which side opens a ride route: the native page (channel 0) or the Flutter page (channel 1). */
enum class PLATFORM {
    Native,
    Flutter
}
