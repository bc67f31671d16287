package com.cytavel.android.moped.middle.api.net.base

import java.io.Serializable

/** Base of the moped response beans. */
open class MopedBaseBean : Serializable
