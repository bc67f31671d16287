package com.cytavel.vehiclemap.component.navi.mode

/** Whether the navigation panel (settings, close and reset buttons) shows over the navigation view. */
class CustomViewOption(val visible: Boolean)
