/*
 * Lists the three colour themes a tab style value can carry.
 */
package com.cytavel.travel.service.services.TravelTab.model;

public enum TravelTabThemeStyleEnum {
    BLACK,
    WHITE,
    BLUE
}
