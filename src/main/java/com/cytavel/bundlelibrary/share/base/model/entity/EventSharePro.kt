package com.cytavel.bundlelibrary.share.base.model.entity

/** An activity page's share, offered from the title bar. */
class EventSharePro : SharePro()
