/*
 * Tests the bundles' name, description, size and contents helpers in memory, with no database.
 */
package uk.co.jalraren.msdb.domain.contentpack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import uk.co.jalraren.msdb.domain.DownloadFile;

class BundleTest {

	/**
	 * Builds a pack that has only a product id and a file size, enough for the size and contains
	 * checks.
	 */
	private static ContentPack pack(String productId, long size) {
		ContentPack pack = new ContentPack();
		pack.setProductId(productId);
		DownloadFile file = new DownloadFile();
		file.setSize(size);
		pack.setDownloadFile(file);
		return pack;
	}

	@Test
	void contentPackBundleNamesSizeAndContents() {
		ContentPackBundle bundle = new ContentPackBundle();
		bundle.setName("Tom's Sci Fi");
		// The safe name puts a backslash before the apostrophe, and the underscored name replaces
		// the spaces.
		assertEquals("Tom\\'s Sci Fi", bundle.getSafeName());
		assertEquals("Tom's_Sci_Fi", bundle.getUnderscoredName());
		bundle.setDescription("x".repeat(150));
		// A 150-character description is cut to 100 characters plus "...", giving 103.
		assertEquals(103, bundle.getDescriptionPart().length());
		assertEquals("xxx...", bundle.getDescriptionPart(3));
		bundle.addContentPack(pack("p1", 2097152));
		bundle.addContentPack(pack("p2", 1048576));
		// 2097152 + 1048576 = 3145728 bytes, which is 3 MB, shown to one decimal.
		assertEquals("3.0", bundle.getDownloadSizeMBString());
		// A pack of size 0 still matches, so membership is found through the product id.
		assertTrue(bundle.contains(pack("p2", 0)));
		assertFalse(bundle.contains(pack("p3", 0)));
	}

	@Test
	void usageBundleSizeAndContents() {
		UsageBundle bundle = new UsageBundle();
		bundle.addContentPack(pack("p1", 1572864));
		// 1572864 bytes is 1.5 MB.
		assertEquals("1.5", bundle.getDownloadSizeMBString());
		assertTrue(bundle.contains(pack("p1", 0)));
		assertFalse(bundle.contains(pack("p9", 0)));
	}
}
