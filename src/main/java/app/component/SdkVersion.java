/*
 * Reports the Kotlin runtime version, or null when Kotlin classes are absent.
 */
package app.component;

public abstract class SdkVersion {
    public static String getVersion() {
        try {
            return kotlin.KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError e) {
            return null;
        }
    }
}
