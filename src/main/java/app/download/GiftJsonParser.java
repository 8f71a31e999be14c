/*
 * Pulls the sections, topics or cover part out of a JSON object string with Gson and returns it as
 * JSON text. Each method parses the whole input again and returns null instead of throwing,
 * including on malformed input.
 */
package app.download;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class GiftJsonParser {
    private static String sectionsKey = "sections";
    private static String coverKey ="cover";
    private static String topicsKey ="topics";

    /**
     * For example {"sections":[1]} gives [1]. An empty array gives null, and a missing key makes
     * getAsJsonArray yield null, so the size call throws and the catch returns null.
     */
    public static String getSections(String result) {
        String res = null;
        try {
            JsonObject json = new JsonParser().parse(result).getAsJsonObject();
            JsonArray sectionsJson = json.getAsJsonArray(sectionsKey);
            if (sectionsJson.size() != 0) {
                res = sectionsJson.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }
    public static String getTopics(String result){
        String res = null;
        try {
            JsonObject json = new JsonParser().parse(result).getAsJsonObject();
            JsonArray topicJson = json.getAsJsonArray(topicsKey);
            if (topicJson.size() != 0) {
                res = topicJson.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }
    /**
     * There is no emptiness check here, so an empty cover object comes back as {}, while a missing
     * key or a non-object value fails the toString call or the cast and yields null.
     */
    public static String getCover(String result){
        String res = null;
        try {
            JsonObject json = new JsonParser().parse(result).getAsJsonObject();
            JsonObject coverJson = (JsonObject) json.get(coverKey);
            res = coverJson.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }
}
