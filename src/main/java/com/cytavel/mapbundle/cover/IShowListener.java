package com.cytavel.mapbundle.cover;

/**
 * Set on a polygon by whoever shows it.
 */
public interface IShowListener {
}
