/*
 * Enum constants naming the keys under which the sync times are written into each game's mapping
 * entry.
 */
package com.talsavia.mobile.model;

/**
 * Keys of the per-game JSON kept in mapping.j.
 */
public class SyncKeys {

    /**
     * The update times of a game's title, thumbnail and metadata, as sent by asset/mapped/. They
     * are stored in each game's entry under key() and compared with the next mapping.
     */
    public enum sync_time {
        TitleUpdate, ThumbUpdate, MetaUpdate;

        public String key() {
            // The key is the constant's name, so renaming a constant changes the stored key, and
            // older entries stop matching.
            return name();
        }
    }
}
