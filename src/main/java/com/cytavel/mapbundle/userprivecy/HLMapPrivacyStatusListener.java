package com.cytavel.mapbundle.userprivecy;

import com.amap.sctx.PrivacyStatusListener;

/**
 * Given to every SCTX and pickup-spot manager that MapFactory builds.
 */
public class HLMapPrivacyStatusListener implements PrivacyStatusListener {
}
