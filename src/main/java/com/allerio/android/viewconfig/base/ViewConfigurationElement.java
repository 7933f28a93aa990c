package com.allerio.android.viewconfig.base;

import com.ixnelio.common.db.entityfactory.GenieEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab or element of a detail screen: its title, what it shows, of which entity, and an
 * optional tag telling apart elements of the same type and entity.
 */
public class ViewConfigurationElement {

    private final String mTitle;
    private final ConfigElementType mType;
    private final GenieEntity mEntity;
    /**
     * Null when the element needs no tag; the three-argument constructor leaves it null.
     */
    private final Integer mTag;
    /**
     * Starts empty and grows only through addChildElement.
     */
    private final List<ViewConfigurationElement> mChildElements = new ArrayList<ViewConfigurationElement>();

    public ViewConfigurationElement(String title, ConfigElementType type, GenieEntity entity) {
        this(title, type, entity, null);
    }

    public ViewConfigurationElement(String title, ConfigElementType type, GenieEntity entity, Integer tag) {
        mTitle = title;
        mType = type;
        mEntity = entity;
        mTag = tag;
    }

    public void addChildElement(ViewConfigurationElement element) {
        // Children keep the order they are added in, and the same element may be added more than
        // once.
        mChildElements.add(element);
    }

    public String getTitle() {
        return mTitle;
    }

    public ConfigElementType getType() {
        return mType;
    }

    public GenieEntity getEntity() {
        return mEntity;
    }

    public Integer getTag() {
        return mTag;
    }

    public List<ViewConfigurationElement> getChildElements() {
        // Returns the live list, so changes made through it show in the element.
        return mChildElements;
    }
}
