package com.cytavel.userbundle.business.login.presenter

import android.app.Activity
import android.content.Context
import com.cytavel.networking.http.core.callback.ApiCallback
import com.cytavel.swipecaptchaimpl.HelloSwipeCaptcha
import com.cytavel.userbundle.business.captcha.CaptchaImpl
import com.cytavel.userbundle.business.changemobile.bindmobile.ChangeBindMobileImpl
import com.cytavel.userbundle.business.changemobile.bindmobile.NewChangeBindMobileImpl
import com.cytavel.userbundle.business.login.check.ILoginCheck
import com.cytavel.userbundle.business.login.check.zmfree.LoginCheckZmFreeImpl
import com.cytavel.userbundle.business.login.swipecaptcha.SwipeCaptchaManager

/*
 * The parts the sign-in presenters are made of. A sign-in closes the page that made it (through the
 * presenter's view) once the deposit-free check is done.
 */

/** The login screen's check: [context] is the screen, closed once the sign-in is done. */
fun iLoginCheck(context: Context, callback: ApiCallback): ILoginCheck =
    LoginCheckZmFreeImpl(context, callback).apply { setFinishCallback { (context as? Activity)?.finish() } }

fun createILoginCheck(context: Context, presenter: VerificationCodePresenterImpl): ILoginCheck =
    LoginCheckZmFreeImpl(context, presenter).apply { setFinishCallback { presenter.view.finish() } }

fun createCaptchaImpl(context: Context, presenter: VerificationCodePresenterImpl) = CaptchaImpl(context, presenter)

fun createSwipeCaptchaManager(context: Context, presenter: VerificationCodePresenterImpl) = SwipeCaptchaManager(context)

fun createHelloSwipeCaptcha(context: Context) = HelloSwipeCaptcha(context)

fun createChangeBindMobileImpl(context: Context, presenter: VerificationCodePresenterImpl) = ChangeBindMobileImpl(context, presenter.view)

fun createNewChangeBindMobileImpl(context: Context, presenter: VerificationCodePresenterImpl) = NewChangeBindMobileImpl(context, presenter.view)
