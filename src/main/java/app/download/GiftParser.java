package app.download;

import com.talsavia.mobile.model.GiftModel;

import java.util.HashMap;
import java.util.Map;

public class GiftParser extends BinaryParser {
    public static Map<Integer, GiftModel> parseModels(byte[] data) {
        Map<Integer, GiftModel> map = new HashMap<Integer, GiftModel>();

        // Records whose model parses to null are skipped. A later record with the same id replaces
        // the earlier one.
        for (byte[] record : splitRecords(RECORD_KEY, data)) {
            byte[] fields = extractField(FIELD_KEY, record);

            GiftModel model = GiftModel.parse(fields);
            if (model != null) {
                map.put(model.getId(), model);
            }
        }

        return map;
    }
}
