/*
 * Formats a length in milliseconds as clock-style text.
 */
package unnamed;

public class DurationFormatter {

	/**
	 * Minutes and seconds, with the hours in front from one hour on: 125000 gives "02:05",
	 * 3723000 gives "1:02:03".
	 */
	public static String format(int millis) {
		// Integer division drops partial seconds: 3599999 ms gives 3599 s, shown as 59:59.
		int seconds = millis / 1000;
		int hours = seconds / 3600;
		if (hours > 0)
			return String.format("%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}
}
