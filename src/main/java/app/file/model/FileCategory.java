/*
 * Six fixed constants naming the categories a file can be grouped under, with no data or
 * behaviour.
 */
package app.file.model;

public enum FileCategory {
    PHOTOS, VIDEOS, MUSICS, DOCUMENTS, DOWNLOADS, RECENT_FILES
}
