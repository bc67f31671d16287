package com.cytavel.mapbundle;

/**
 * Set on LocationManager by whoever wants location timing.
 */
public interface LocationConsumeTimeListener {
}
