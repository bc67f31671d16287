package com.cytavel.bundlelibrary.business.main.appresource;

/**
 * Hands the bundles the app's resources: those of the {@link IAppResource} set by the app, else
 * those of {@link DefaultAppResource}.
 */
public class AppResourceHelper {

    private static final AppResourceHelper INSTANCE = new AppResourceHelper();

    private IAppResource appResource = new DefaultAppResource();

    private AppResourceHelper() {
    }

    public static AppResourceHelper getInstance() {
        return INSTANCE;
    }

    public void setAppResource(IAppResource appResource) {
        this.appResource = appResource != null ? appResource : new DefaultAppResource();
    }

    /** The small icon of the app's notifications. */
    public int getSmallIcon() {
        return appResource.getIconResId();
    }

    public int getNotificationIcon() {
        return getSmallIcon();
    }
}
