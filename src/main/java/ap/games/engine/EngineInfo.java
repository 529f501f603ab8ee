/*
 * Holds shared static engine settings: a package name and a maximum sound count.
 */
package ap.games.engine;

public class EngineInfo {

public static String packageName = "";
public static int MAX_SOUNDS = 25;

}
