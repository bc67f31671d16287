package com.cytavel.mapbundle;

/**
 * A continuous-location listener that receives fixes no more often than its
 * {@link BusinessOption}'s interval.
 */
public interface OptionLocationListener extends LocationListener {
    BusinessOption getBusinessOption();
}
