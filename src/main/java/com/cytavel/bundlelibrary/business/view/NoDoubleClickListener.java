package com.cytavel.bundlelibrary.business.view;

/**
 * The bundles' name for {@link com.cytavel.ui.util.NoDoubleClickListener}: repeated clicks within
 * its interval are dropped.
 */
public abstract class NoDoubleClickListener extends com.cytavel.ui.util.NoDoubleClickListener {
}
