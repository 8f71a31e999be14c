package com.talsavia.mobile.extension;

import com.talsavia.mobile.activity.SurfacePlayer;

/**
 * The video player under the name Common.playVideo starts.
 */
public class PlayVideo extends SurfacePlayer {
}
