/*
 * Turns a JSON array string into a list of AdItem objects, one for each array element. The keys
 * are mapped as they stand: "id" to id, "title" to url, "poster" to path and "words" to poster. A
 * null input gives an empty list.
 */
package app.download;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.talsavia.mobile.model.AdItem;

import java.util.ArrayList;
import java.util.List;

public class ItemListParser {
    private static String idKey = "id";
    private static String titleKey = "title";
    private static String posterKey = "poster";
    private static String wordsKey = "words";

    public static List<AdItem> parseItems(String content) {
        // Created before parsing, so items added before a failure are still returned.
        List<AdItem> items = new ArrayList<AdItem>();
        if (content != null) {
            try {
                JsonParser parser = new JsonParser();
                JsonElement resElement = parser.parse(content);
                JsonArray resJsonArray = resElement.getAsJsonArray();
                for (int i = 0; i < resJsonArray.size(); i++) {
                    // The cast throws if an element is not a JSON object, which ends the loop.
                    JsonObject json = (JsonObject) resJsonArray.get(i);
                    AdItem item = new AdItem();
                    // Gson returns null for a missing key, so a missing field throws here. With
                    // three elements where the second lacks "poster", only the first item is
                    // returned.
                    item.setId(json.get(idKey).getAsInt());
                    item.setUrl(json.get(titleKey).getAsString());
                    item.setPath(json.get(posterKey).getAsString());
                    item.setPoster(json.get(wordsKey).getAsString());
                    items.add(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return items;
    }
}
