package app.api;

public class ApiConfig {

	public static ApiConfig create(){
		return new ApiConfig(true);
	}

	public ApiConfig(boolean b) {
	}

	/**
	 * Always returns the same base URL, ending in a slash.
	 */
	public final String getBaseUrl() {
		return "https://api.example/";
	}

}
