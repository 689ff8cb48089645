package app.api;

public class ApiConfig {

	public static ApiConfig create(){
		return new ApiConfig(true);
	}

	public ApiConfig(boolean b) {
	}

	/**
	 * Returns the system property "mone.server" when it is set (runs against the stand-in
	 * server), else the same base URL, ending in a slash.
	 */
	public final String getBaseUrl() {
		return System.getProperty("mone.server", "https://api.example/");
	}

}
