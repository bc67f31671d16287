package com.cytavel.bundlelibrary.business.main.appresource;

/**
 * The app's own resources that the shared bundles show, such as its icon.
 */
public interface IAppResource {

    int getIconResId();
}
