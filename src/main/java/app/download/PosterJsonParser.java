/*
 * Reads poster data from JSON. getMissingPosters loads a file holding a JSON array and collects
 * the "poster_url" of each entry whose local "poster" path does not exist on disk. parseItem maps
 * one JSON object, parsed with Gson, onto a TitleInfo. Both methods catch failures and return what
 * they have built so far.
 */
package app.download;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.talsavia.mobile.model.TitleInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PosterJsonParser {

    private static String idKey = "id";
    private static String posterKey = "poster";
    private static String linkKey = "link";

    public static List<String> getMissingPosters(String jsonFilePath) {
        List<String> missingPostersList = new ArrayList<String>();
        StringBuffer jsonStringBuffer = new StringBuffer();
        try {
            try {
                FileReader fileReader = new FileReader(jsonFilePath);
                BufferedReader br = new BufferedReader(fileReader);
                String data = "";
                // Lines are joined without separators, which JSON parsing tolerates.
                while ((data = br.readLine()) != null) {
                    jsonStringBuffer.append(data);
                }
                br.close();
                fileReader.close();
                JSONArray jsonArray = new JSONArray(jsonStringBuffer.toString());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    String posterPath = object.getString(posterKey);
                    File posterFile = new File(posterPath);
                    // For example, an entry whose "poster" is a path that is absent on disk adds
                    // that entry's "poster_url" to the list.
                    if (!posterFile.exists()) {
                        String posterUrl = object.getString("poster_url");
                        missingPostersList.add(posterUrl);
                    }
                }
            } catch (Exception e) {
                // A read or parse failure ends the loop, so the URLs already collected are still
                // returned.
                e.printStackTrace();
            }
        } catch (Throwable e) {
        }
        return missingPostersList;
    }

    public static TitleInfo parseItem(String jsonStringData) {
        // Stays null only if the TitleInfo constructor throws; a missing or mistyped key instead
        // yields a TitleInfo filled up to that key.
        TitleInfo titleInfo = null;
        try {
            titleInfo = new TitleInfo();
            JsonObject jsonObject = new JsonParser().parse(jsonStringData).getAsJsonObject();
            titleInfo.setId(jsonObject.get(idKey).getAsInt());
            titleInfo.setName(jsonObject.get(posterKey).getAsString());
            titleInfo.setTitle(jsonObject.get(linkKey).getAsString());
        } catch (Exception e) {
        }
        return titleInfo;
    }
}
