/*
 * Splits binary data into records and parses each record's field section into a GameMetadata keyed
 * by its id. Records that parse to null are dropped, and a repeated id keeps the last record.
 */
package app.download;

import com.talsavia.mobile.model.GameMetadata;

import java.util.HashMap;
import java.util.Map;

public class GiftParser extends BinaryParser {
    public static Map<Integer, GameMetadata> parseModels(byte[] data) {
        Map<Integer, GameMetadata> map = new HashMap<Integer, GameMetadata>();

        for (byte[] record : splitRecords(RECORD_KEY, data)) {
            byte[] fields = extractField(FIELD_KEY, record);

            GameMetadata model = GameMetadata.parse(fields);
            if (model != null) {
                map.put(model.getId(), model);
            }
        }

        return map;
    }
}
