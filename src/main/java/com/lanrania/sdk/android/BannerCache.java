/*
 * Keeps banner metadata in memory: an ordered name list and a status map that BannerAdapter fills
 * and saves, plus a current index and name. Files live on disk under directory, one folder per
 * banner name. Cache checks look at the disk each time, never at any stored flag.
 */
package com.lanrania.sdk.android;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The cached banners: their names in order, their statuses and the current one. A banner's
 * files are kept in a folder of its name, the page shown being its index.html.
 */
class BannerCache {

    private final File directory;
    final List<String> bannerNames = new ArrayList<String>();
    final Map<String, String> bannerStatuses = new HashMap<String, String>();
    /**
     * -1 means no banner is current yet, which makes nextBannerIndex return 0.
     */
    private int currentBannerIndex = -1;
    private String currentBannerName;

    BannerCache(File directory) {
        this.directory = directory;
    }

    /**
     * The banners in order, each a one-entry map of its name to its status.
     */
    List<Map<String, String>> getBanners() {
        List<Map<String, String>> banners = new ArrayList<Map<String, String>>();
        for (String bannerName : bannerNames) {
            // Each entry is an immutable one-element map. The status is null for a name with no
            // recorded status.
            banners.add(Collections.singletonMap(bannerName, bannerStatuses.get(bannerName)));
        }
        return banners;
    }

    /**
     * 1 when the banner's folder exists (its page may still be on its way), else 0.
     */
    int getCacheState(String bannerName) {
        // Checks only the folder, so the 1 can come before the page exists; getBannerFile checks
        // the page itself.
        return new File(directory, bannerName).isDirectory() ? 1 : 0;
    }

    /**
     * The paths of the banners whose page is cached, by banner name.
     */
    Map<String, String> getCachedBannerPaths() {
        Map<String, String> paths = new HashMap<String, String>();
        for (String bannerName : bannerNames) {
            File bannerFile = getBannerFile(bannerName);
            // Names whose index.html is missing are left out, so the map can be smaller than
            // bannerNames.
            if (bannerFile != null) {
                paths.put(bannerName, bannerFile.getAbsolutePath());
            }
        }
        return paths;
    }

    /**
     * The banner's page, or null when it is not cached.
     */
    File getBannerFile(String bannerName) {
        File bannerFile = new File(new File(directory, bannerName), "index.html");
        return bannerFile.isFile() ? bannerFile : null;
    }

    void deleteBannerFiles(String bannerName) {
        delete(new File(directory, bannerName));
    }

    /**
     * Children are deleted before their parent because File.delete cannot remove a non-empty
     * directory.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * The banner keeps its place in the list, so the positions found before stay valid; with its
     * files gone it is no longer among the cached paths.
     */
    void removeBannerEntry(String bannerName) {
    }

    void setBannerStatus(String bannerName, String status) {
        bannerStatuses.put(bannerName, status);
    }

    /**
     * The index after the current one, back to the first after the last.
     */
    int nextBannerIndex() {
        // With 3 names and current index 2, the result wraps to 0. An empty list also gives 0,
        // which is not a valid position.
        return currentBannerIndex + 1 < bannerNames.size() ? currentBannerIndex + 1 : 0;
    }

    int getCurrentBannerIndex() {
        return currentBannerIndex;
    }

    void setCurrentBannerIndex(int currentBannerIndex) {
        this.currentBannerIndex = currentBannerIndex;
    }

    String getCurrentBannerName() {
        return currentBannerName;
    }

    void setCurrentBannerName(String currentBannerName) {
        this.currentBannerName = currentBannerName;
    }
}
