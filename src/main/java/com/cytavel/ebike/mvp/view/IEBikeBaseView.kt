package com.cytavel.ebike.mvp.view

/** The view side of an e-bike presenter; the presenter reports its errors to it as an ErrorMessageView. */
interface IEBikeBaseView
