/*
 * Decodes one binary metadata record into eleven strings, with field key i+1 going to
 * ATTRIBUTES[i]. A record without a numeric iid is rejected. toJson turns the integer-valued
 * attributes into JSON numbers, keeps the rest as text and leaves absent ones out, then hands the
 * object to the ItemBuilder.
 */
package com.talsavia.mobile.model;

import app.download.BinaryParser;

import com.talsavia.mobile.async.ImageService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One game's metadata record of asset/metadata/ (layout in BinaryParser). Its attributes are
 * entries keyed 1 to 11 in the order of ATTRIBUTES, each UTF-8 text; the numeric ones are decimal.
 * toJson gives the game's entry of mapping.j, the fields MappingRepository reads, with the title,
 * thumbnail and update times that the ItemBuilder adds from the same sync.
 */
public class GameMetadata {
    /**
     * A name's position here is its field key minus one, so reordering the array changes which
     * binary field each name reads.
     */
    public static final String[] ATTRIBUTES = {"iid", "subtype", "kind", "code", "downloadurl",
            "version", "filesize", "md5", "rawFilesize", "manual", "mobile"};

    /**
     * Parallel to ATTRIBUTES, and an entry stays null when extractField finds nothing for its key.
     */
    private final String[] values = new String[ATTRIBUTES.length];

    /**
     * Returns null when the record has no attributes or no numeric iid.
     */
    public static GameMetadata parse(byte[] field) {
        if (field == null) {
            return null;
        }
        GameMetadata model = new GameMetadata();
        for (int i = 0; i < ATTRIBUTES.length; i++) {
            // A null from extractField stays null, so toJson can skip that attribute.
            byte[] value = BinaryParser.extractField(i + 1, field);
            model.values[i] = value == null ? null : new String(value, java.nio.charset.StandardCharsets.UTF_8);
        }
        try {
            // parseInt also throws NumberFormatException on null, so a missing iid is rejected
            // here as well. This is what lets getId assume a valid number.
            Integer.parseInt(model.values[0]);
        } catch (NumberFormatException e) {
            return null;
        }
        return model;
    }

    public Integer getId() {
        return Integer.valueOf(values[0]);
    }

    public JSONObject toJson(ImageService.ItemBuilder builder) throws JSONException {
        JSONObject json = new JSONObject();
        for (int i = 0; i < ATTRIBUTES.length; i++) {
            if (values[i] == null) {
                continue;
            }
            // Only the listed names become numbers, and rawFilesize becomes a long while filesize
            // stays a string. A non-numeric value in a numeric attribute throws
            // NumberFormatException, which is not a JSONException.
            switch (ATTRIBUTES[i]) {
                case "iid":
                case "kind":
                case "version":
                case "manual":
                case "mobile":
                    json.put(ATTRIBUTES[i], Integer.parseInt(values[i]));
                    break;
                case "rawFilesize":
                    json.put(ATTRIBUTES[i], Long.parseLong(values[i]));
                    break;
                default:
                    json.put(ATTRIBUTES[i], values[i]);
            }
        }
        // The caller receives whatever the builder returns for this object.
        return builder.build(json);
    }
}
