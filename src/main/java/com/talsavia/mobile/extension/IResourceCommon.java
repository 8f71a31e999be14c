/*
 * A marker interface that declares nothing for implementers to provide.
 */
package com.talsavia.mobile.extension;

public interface IResourceCommon {
}
