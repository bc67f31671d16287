package com.cytavel.bundlelibrary.share.base.model.entity

/** A finished ride's share, offered from the title bar. */
class RideSharePro : SharePro()
