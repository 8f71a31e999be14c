/*
 * Ad record parsed from a list of byte chunks, plus a helper that builds its local store path.
 * parseFromBytes fills id, poster and url from the first three chunks; path is set separately.
 */
package com.talsavia.mobile.model;

import app.download.ResourcePaths;

import java.util.List;

public class Ad implements IMapJson {
    private int id;
    private String poster;
    private String url;
    private String path;

    /**
     * Returns null for a null list or one with fewer than three chunks, and extra chunks are
     * ignored. Bytes are decoded with the platform default charset. A non-numeric first chunk
     * throws NumberFormatException; for example, ["12", "p.jpg", "u"] gives id 12.
     */
    public static Ad parseFromBytes(List<byte[]> chunks) throws IndexOutOfBoundsException {
        Ad item = null;
        if (chunks != null && chunks.size() >= 3) {
            item = new Ad();
            int index = 0;
            item.setId(Integer.parseInt(new String(chunks.get(index++))));
            item.setPoster((new String(chunks.get(index++))));
            item.setUrl((new String(chunks.get(index++))));
        }
        return item;
    }

    /**
     * For id 7 this gives parentDir, then ResourcePaths.adDir, then "7.p", joined with no
     * separator added.
     */
    public static String generateStorePath(String parentDir, int id) {
        return parentDir + ResourcePaths.adDir + id + ".p";
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getPoster() {
        return poster;
    }

    public String getUrl() {
        return url;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
