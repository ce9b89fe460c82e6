/*
 * Three travel modes; HelloMapNavigator maps DRIVER and RIDE directly and everything else to
 * walking.
 */
package com.cytavel.map.navigator;

/**
 * Travel mode of an in-app navigation.
 */
public enum HelloNaviType {
    WALK,
    RIDE,
    DRIVER
}
