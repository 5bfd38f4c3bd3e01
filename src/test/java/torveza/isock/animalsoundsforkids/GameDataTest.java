/*
 * Checks that a gameData written with getString reads back field for field, that a record without
 * its closing ';' is refused, and how the day comparisons order dates.
 */
package torveza.isock.animalsoundsforkids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameDataTest {

	@Test
	public void recordIsReadBackAsWritten() {
		gameData day = new gameData("2026", 6, 5);
		day.addGameData(true);
		day.addGameData(false);
		// Month and day are padded to two characters with spaces, then total and wins follow.
		assertEquals("2026- 6- 5-2-1;", day.getString());
		gameData read = new gameData(day.getString());
		assertEquals("2026", read.year);
		assertEquals(6, read.month);
		assertEquals(5, read.day);
		assertEquals(2, read.total_games);
		assertEquals(1, read.wins);
		assertEquals("2026- 6- 5-2-1;", read.getString());
		// A two-digit month reads back with no padding to strip.
		assertEquals(11, new gameData("2016-11-30-12-10;").month);
	}

	@Test(expected = StringIndexOutOfBoundsException.class)
	public void recordWithoutItsEndIsRefused() {
		new gameData("2016- 7- 1-2-0");
	}

	@Test
	public void dayComparisons() {
		gameData day = new gameData("2026-11-17-0-0;");
		assertTrue(day.isDayEqual("2026", 11, 17));
		assertFalse(day.isDayEqual("2026", 11, 16));
		assertFalse(day.isDayEqual("2025", 11, 17));

		// The same date is inside both bounds.
		assertTrue(day.isDateAboveRange("2026", 11, 17));
		assertTrue(day.isDateBelowRange("2026", 11, 17));
		// Year, then month, then day decide.
		assertTrue(day.isDateAboveRange("2025", 11, 31));
		// Above holds when the record's day is on or after the given one, below when it is on or
		// before it.
		assertFalse(day.isDateBelowRange("2025", 11, 31));
		assertTrue(day.isDateBelowRange("2027", 0, 1));
		assertTrue(day.isDateAboveRange("2026", 10, 30));
		assertFalse(day.isDateAboveRange("2026", 11, 18));
		assertTrue(day.isDateBelowRange("2026", 11, 18));
	}
}
