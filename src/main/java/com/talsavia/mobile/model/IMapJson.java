package com.talsavia.mobile.model;

/**
 * Marks a model that is read from the synced resource data (Ad). It declares no methods: Ad has
 * nothing beyond its parser, path helper and accessors.
 */
public interface IMapJson {
}
