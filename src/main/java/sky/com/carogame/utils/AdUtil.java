/*
 * showAdMob has an empty body, so calling it has no effect.
 */
package sky.com.carogame.utils;

public class AdUtil {
    public static void showAdMob() {}
}
