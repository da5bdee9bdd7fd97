/*
 * Pair of two strings fixed at construction; only getters exist, so key and value cannot change
 * afterwards.
 */
package app.file.pair;

public class FilePair {
    private String key;
    private String value;

    public FilePair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
