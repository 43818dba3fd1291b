/*
 * Static fields live for the whole process, so a value one screen sets is seen by the next until
 * something resets it; the tests put most of them back before each case.
 */
package unnamed;

/**
 * State that the album grid, the folder list and the player share, as static fields.
 */
public class PlayerState {
	// The folder picked in the album grid; the folder list and the player list its videos.
	public static String bucketName;
	public static int songPosition;
	// The playing video's length, shown in the player's Properties.
	public static String videoLength;
	// 1 while the user has paused playback.
	public static int pausedByUser;
	// 55 while the screen is locked.
	public static int screenLock;
	// 1 while the player's bars are shown.
	public static int controlsShown;
	public static int reducedSize;
	public static int defaultReducedSize;

	/**
	 * Name of the SharedPreferences file where the rate reminder keeps isFirstTime and timeOld, as
	 * AlbumsTest reads them.
	 */
	public static final String MyPREFERENCES = "hdtubexplayer";
	public static final String adUnitId = "hdtubexplayer-banner";
	public static final String interstitialAdUnitId = "hdtubexplayer-interstitial";
	/**
	 * The options menu's more-apps item opens a developer page whose address ends with this id.
	 */
	public static final String developerId = "Dalnofen";
}
