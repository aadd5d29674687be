package com.sms.nice.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The media of one MMS message, its parts in order (one part: a single attachment; more: a
 * slideshow).
 */
public class MediaModel {
    private final List<MediaInfo> parts = new ArrayList<MediaInfo>();

    public void add(MediaInfo info) {
        parts.add(info);
    }

    /**
     * Replaces an existing part; index must be below size(), else the list throws.
     */
    public void set(int index, MediaInfo info) {
        parts.set(index, info);
    }

    public int size() {
        return parts.size();
    }

    public MediaInfo get(int index) {
        return parts.get(index);
    }

    @Override
    public boolean equals(Object o) {
        // Equal when the parts are equal and in the same order; the hash follows the list, so it
        // changes as parts are added.
        return o instanceof MediaModel && parts.equals(((MediaModel) o).parts);
    }

    @Override
    public int hashCode() {
        return parts.hashCode();
    }
}
