/*
 * Pairs a handle number with a volume; holds data only.
 */
package ap.games.engine.audio;

public class SoundHandle 
{
	public int handle = 0;
	public float volume = 0.0f;
}
