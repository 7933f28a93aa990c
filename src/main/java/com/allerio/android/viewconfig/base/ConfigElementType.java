package com.allerio.android.viewconfig.base;

/**
 * What a tab or element of a detail screen shows.
 */
public enum ConfigElementType {
    Info, EntityList, VerticalContainer, ActivityStream
}
