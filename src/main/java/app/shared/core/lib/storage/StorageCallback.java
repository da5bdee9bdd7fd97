package app.shared.core.lib.storage;

/**
 * Told when the SD-card access dialog is left without a grant, so the caller can move off the
 * SD card.
 */
public interface StorageCallback {
    void onReady();
}
