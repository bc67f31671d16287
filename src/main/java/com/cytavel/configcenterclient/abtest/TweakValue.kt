package com.cytavel.configcenterclient.abtest

/**
 * What a ConditionMatcher gives: a Boolean for a condition that matches or not, or the value it
 * picked (ABValue, multipleABValue).
 */
data class TweakValue(val value: Any, val reason: Tweak.Reason)
