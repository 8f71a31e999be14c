/*
 * Names of data files and resource subdirectories, relative to a base location. Directory names
 * end with "/" so a file name can be appended directly. mappingJson matches the file name
 * MappingRepository builds its path from.
 */
package app.download;

public class ResourcePaths {
    public static String indexFile = "index.b";
    public static String mappingFile = "mapping.b";

    public static String indexJson = "index.j";
    public static String coverJson = "cover.j";
    public static String topicJson = "topic.j";
    public static String appJson = "app.j";
    public static String upgradeJson = "upgrade.j";
    public static String mappingJson = "mapping.j";
    public static String adJson = "ad.j";

    public static String thumbsDir = "thumbs/";
    public static String iconDir = "icon/";
    public static String coverDir = "cover/";
    public static String posterDir = "poster/";
    public static String adDir = "ad/";

}
