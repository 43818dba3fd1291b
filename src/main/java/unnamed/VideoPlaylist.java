/*
 * A mutable holder for one path, null until setPath runs.
 */
package unnamed;

/**
 * The path that the player plays.
 */
public class VideoPlaylist {
	private String path;

	public void setPath(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
