package com.zalvarex.speedboster.model;

/**
 * A music item, named as a type by ShowMusic.
 */
public class MusicModel {
}
