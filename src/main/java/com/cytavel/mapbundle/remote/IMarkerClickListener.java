package com.cytavel.mapbundle.remote;

/**
 * Told about marker clicks by the marker-click executor it is set on.
 */
public interface IMarkerClickListener {
}
