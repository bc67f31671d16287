package com.cytavel.userbundle.remote.service.scorepop

import com.cytavel.user.service.services.scorepop.IUserScoreService

/** The user module's IUserScoreService: the interface declares no calls. */
class ScoreServiceImpl : IUserScoreService
