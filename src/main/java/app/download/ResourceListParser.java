/*
 * Turns a JSON array of resource objects into ResourceInfo items with Gson, reading each object's
 * id as an int and two string fields.
 */
package app.download;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talsavia.mobile.model.ResourceInfo;

import java.util.ArrayList;
import java.util.List;

public class ResourceListParser {

    private static String idKey = "id", titleKey = "title", posterKey = "poster", iidKey = "iid";

    /**
     * content holds the JSON array text. Never returns null: any parse or field error stops the loop
     * and returns the items built so far, so bad input gives a partial or empty list.
     */
    public static List<ResourceInfo> parseItems(String content) {
        List<ResourceInfo> list = new ArrayList<ResourceInfo>();
        try {
            JsonArray array = new JsonParser().parse(content).getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                ResourceInfo resource = new ResourceInfo();
                // The cast throws for an element that is not an object, and the catch below then
                // ends parsing at that point.
                JsonObject object = (JsonObject) array.get(i);
                // A missing key makes get return null, so the call on it throws and stops the loop
                // with the items built so far.
                resource.setId(object.get(idKey).getAsInt());
                resource.setIcon(object.get(titleKey).getAsString());
                resource.setLabel(object.get(posterKey).getAsString());
                list.add(resource);
            }
        } catch (Exception e) {

        }
        return list;
    }

}
