package com.talrelia.ckubt;

import java.util.HashMap;

/**
 * Properties read anew for every log and added to its condition.
 */
public interface GlobalTrackDynamicProperties {
    HashMap<String, String> getDynamicTrackProperties();
}
