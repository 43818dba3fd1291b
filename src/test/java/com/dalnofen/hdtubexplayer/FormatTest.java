/*
 * Checks both duration formatters at their edges: DurationFormatter adds an hours field from
 * 3600000 ms on, while Final_VideoView.formatTime keeps counting minutes past 59, so 3723000 ms
 * gives 62:03.
 */
package com.dalnofen.hdtubexplayer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.DurationFormatter;

public class FormatTest {

	@Test
	public void durationShowsHoursFromOneHourOn() {
		assertEquals("00:00", DurationFormatter.format(0));
		assertEquals("02:05", DurationFormatter.format(125000));
		assertEquals("59:59", DurationFormatter.format(3599999));
		assertEquals("1:00:00", DurationFormatter.format(3600000));
		assertEquals("1:02:03", DurationFormatter.format(3723000));
	}

	@Test
	public void playerTimePadsMinutesOnlyInShortFormatAndNeverFoldsHours() {
		assertEquals("02:05", Final_VideoView.formatTime(125000, true));
		// The boolean picks zero-padded minutes; false gives 2:05 for the same 125 seconds.
		assertEquals("2:05", Final_VideoView.formatTime(125000, false));
		assertEquals("10:00", Final_VideoView.formatTime(600000, true));
		assertEquals("62:03", Final_VideoView.formatTime(3723000, true));
	}
}
