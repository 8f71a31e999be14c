/*
 * Tests the binary parsers in app.download against bodies built here. MappingFiles.parseMapping
 * reads big-endian longs in groups of four, keyed by the first of each group.
 * GiftParser.parseModels reads nested key-length-value entries into GameMetadata, which
 * ImageService's ItemBuilder turns into JSON. The record and entry helpers write each entry as a
 * one-byte key, a four-byte big-endian length and then the value.
 */
package com.talsavia.mobile.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import app.download.GiftParser;
import app.download.MappingFiles;

import com.talsavia.mobile.model.GameMetadata;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SyncParsersTest {

	@Test
	public void mappingEntriesAreReadByIdAndATruncatedBodyIsRefused() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Two groups of four longs, 64 bytes in all: 7 heads 100, 200, 300 and 9 heads 1, 2, 3.
		// Each list keeps its id and is stored under that id as a string.
		for (long v : new long[]{7, 100, 200, 300, 9, 1, 2, 3}) {
			out.writeLong(v);
		}
		Map<String, List<Long>> mapping = new HashMap<String, List<Long>>();
		MappingFiles.parseMapping(bytes.toByteArray(), mapping);
		assertEquals(Arrays.asList(7L, 100L, 200L, 300L), mapping.get("7"));
		assertEquals(Arrays.asList(9L, 1L, 2L, 3L), mapping.get("9"));
		try {
			// 40 bytes hold the first group's 32 and just one long of the second. The partial
			// group raises IOException rather than giving a short list.
			MappingFiles.parseMapping(Arrays.copyOf(bytes.toByteArray(), 40), mapping);
			fail();
		} catch (IOException expected) {
		}
	}

	@Test
	public void metadataRecordsBecomeMappingEntries() throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		entry(body, 0x52, record("12", "i", "1", "org.a", "http://h/a.apk", "3", "1KB", "abc", "600", "0", "1"));
		entry(body, 0x52, record("x12", "i"));          // no numeric iid: skipped
		entry(body, 0x10, record("13", "i"));           // not a record entry: skipped
		entry(body, 0x52, record("14", "i", "1", "org.b"));
		// Only ids 12 and 14 remain, because the non-numeric iid and the entry with the other key
		// are dropped.
		Map<Integer, GameMetadata> models = GiftParser.parseModels(body.toByteArray());
		assertEquals(2, models.size());

		ImageService service = Robolectric.buildService(ImageService.class).create().get();
		service.titles.put("12", "Game A");
		service.thumbUrls.put("12", "http://h/t.png");
		service.thumbOffsets.put("12", "5");
		service.mapping.put("12", Arrays.asList(12L, 100L, 200L, 300L));
		// ItemBuilder is an inner class of the service that takes title, thumb offset and thumb
		// URL from the service's maps. The mapping list 12, 100, 200, 300 supplies TitleUpdate,
		// ThumbUpdate and MetaUpdate from its last three values.
		JSONObject json = models.get(12).toJson(service.new ItemBuilder());
		assertEquals("{\"iid\":12,\"subtype\":\"i\",\"kind\":1,\"code\":\"org.a\",\"downloadurl\":\"http:\\/\\/h\\/a.apk\","
				+ "\"version\":3,\"filesize\":\"1KB\",\"md5\":\"abc\",\"rawFilesize\":600,\"manual\":0,\"mobile\":1,"
				+ "\"title\":\"Game A\",\"thumb\":\"" + ImageService.basePath.replace("/", "\\/") + "thumbs\\/12.p\","
				+ "\"thumboffset\":\"5\",\"thumburl\":\"http:\\/\\/h\\/t.png\",\"TitleUpdate\":100,\"ThumbUpdate\":200,\"MetaUpdate\":300}",
				json.toString());
		// Record 14 has four fields and no mapping entry, so version is absent and MetaUpdate
		// falls back to 0.
		JSONObject other = models.get(14).toJson(service.new ItemBuilder());
		assertFalse(other.has("version"));
		assertEquals(0L, other.getLong("MetaUpdate"));
		assertNull(GameMetadata.parse(null));
	}

	private static byte[] record(String... values) throws IOException {
		ByteArrayOutputStream fields = new ByteArrayOutputStream();
		for (int i = 0; i < values.length; i++) {
			// Field keys count from 1 in argument order, so a value's position in record(...)
			// decides which property it fills.
			entry(fields, i + 1, values[i].getBytes("UTF-8"));
		}
		ByteArrayOutputStream record = new ByteArrayOutputStream();
		// The fields are wrapped in one more entry, so every record is an entry inside an entry.
		entry(record, 0x46, fields.toByteArray());
		return record.toByteArray();
	}

	private static void entry(ByteArrayOutputStream out, int key, byte[] value) throws IOException {
		DataOutputStream data = new DataOutputStream(out);
		data.writeByte(key);
		data.writeInt(value.length);
		data.write(value);
	}
}
