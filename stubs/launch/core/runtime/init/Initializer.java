package launch.core.runtime.init;

/**
 * Stand-in for the packer runtime the app shipped in: running it does nothing.
 */
public final class Initializer {

    public static void run() {
    }
}
