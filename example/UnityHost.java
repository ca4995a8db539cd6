// Stands in for the Unity game that loads the plug-in: it calls the plug-in's public static
// methods by name, as the game's scripts do, and prints what they return.
// Run after the build: java -cp target/classes example/UnityHost.java
import com.dorreno.plugin.DeviceUtils;

/**
 * Calls the plug-in's two static entry points, isDeviceRooted and getLogPath, from a plain main
 * method and prints each returned value to standard output.
 */
public class UnityHost {
    public static void main(String[] args) {
        System.out.println("isDeviceRooted: " + DeviceUtils.isDeviceRooted());
        System.out.println("getLogPath: " + DeviceUtils.getLogPath());
    }
}
