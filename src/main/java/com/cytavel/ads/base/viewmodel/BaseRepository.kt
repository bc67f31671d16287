package com.cytavel.ads.base.viewmodel

/** Base of the ads data sources. */
abstract class BaseRepository
