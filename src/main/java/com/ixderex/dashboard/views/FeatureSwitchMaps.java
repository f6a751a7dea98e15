/*
 * Declares an empty final class with no fields or methods.
 */
package com.ixderex.dashboard.views;

public final class FeatureSwitchMaps {
}
