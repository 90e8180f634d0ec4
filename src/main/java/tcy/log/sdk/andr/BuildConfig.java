package tcy.log.sdk.andr;

public final class BuildConfig {
	/** Whether the library was built in debug mode. */
	public static final boolean DEBUG = true;
}
