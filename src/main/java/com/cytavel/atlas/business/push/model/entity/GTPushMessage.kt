package com.cytavel.atlas.business.push.model.entity

import com.cytavel.bundlelibrary.model.PushMessage

/** A pass-through message of the second push channel; it carries its own title. */
class GTPushMessage : PushMessage()
