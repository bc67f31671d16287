package com.cytavel.user.service.services.views.presenter;

/** The image captcha shown while signing in. */
public interface IImageCaptchaLoginViewPresenter {

    /** What the captcha view asks of its owner. */
    interface OnCaptchaImageListener {

        void onCaptchaClose();

        void onCaptchaRefresh();

        /** The user typed the whole captcha. */
        void onInputFinish(String captchaData);
    }
}
