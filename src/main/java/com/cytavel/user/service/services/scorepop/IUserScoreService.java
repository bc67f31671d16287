package com.cytavel.user.service.services.scorepop;

/** The app-rating prompt. */
public interface IUserScoreService {
}
