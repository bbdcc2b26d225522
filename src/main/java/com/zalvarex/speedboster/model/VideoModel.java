package com.zalvarex.speedboster.model;

/**
 * A video item, named as a type by CloudApplication and ShowVideoOptions.
 */
public class VideoModel {
}
