/*
 * Turns a JSON array string into DownloadItemInfo objects, one for each element, mapping the keys
 * as they stand. "id" goes to index, "title" to name, "template" to size, "iconlight" to md5,
 * "icondark" to version, "iids" to checksum, "recommends" to localPath and "slug" to title. Any
 * exception stops the loop, and the list built so far is returned.
 */
package app.download;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.talsavia.mobile.model.DownloadItemInfo;

import java.util.ArrayList;
import java.util.List;

public class TemplateListParser {
    private static String idKey = "id";
    private static String titleKey = "title";
    private static String templateKey = "template";
    private static String iconLightKey = "iconlight";
    private static String iconDarkKey = "icondark";
    private static String iidsKey = "iids";
    private static String recommendsKey = "recommends";
    private static String slugKey = "slug";
    
    public static List<DownloadItemInfo> parseTemplates(String content) 
    {
    	// Returned as it is after a failure, so callers get the templates parsed before the error,
    	// or an empty list.
    	List<DownloadItemInfo> templates = new ArrayList<DownloadItemInfo>();
    
    	try 
    	{
    		JsonParser parser = new JsonParser();
    		JsonElement resElement = parser.parse(content);
    		JsonArray resJsonArray = resElement.getAsJsonArray();
    		for (int i = 0; i < resJsonArray.size(); i++)
    		{
	    		JsonObject json = (JsonObject) resJsonArray.get(i);
	    	
	    		DownloadItemInfo template = new DownloadItemInfo();
	    		template.setIndex(json.get(idKey).getAsInt());
	    		template.setName(json.get(titleKey).getAsString());
	    		// "template" must be a JSON number, or this element throws and parsing stops.
	    		template.setSize(json.get(templateKey).getAsInt());
	    		template.setMd5(json.get(iconLightKey).getAsString());
	    		template.setVersion(json.get(iconDarkKey).getAsString());
	    		// Uses toString instead of getAsString, so the raw JSON text is stored; for
	    		// example, an "iids" of [1,2] gives "[1,2]", and a string value keeps its quotes.
	    		template.setChecksum(json.get(iidsKey).toString());
	    		template.setLocalPath(json.get(recommendsKey).toString());
	    		template.setTitle(json.get(slugKey).getAsString());
	    		templates.add(template);
    		}
    	} 
    	catch (Exception e) 
    	{
    		// Errors are only logged; the caller cannot tell a failure from an empty array.
    		e.printStackTrace();
		}
    
    	return templates;
    }
}
