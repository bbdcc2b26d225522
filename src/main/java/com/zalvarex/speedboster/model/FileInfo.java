package com.zalvarex.speedboster.model;

/**
 * A document file, named as a type by ShowDocuments.
 */
public class FileInfo {
}
