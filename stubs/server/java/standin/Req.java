// Stand-in for the app's web backend (stubs/server): one request as the method handlers see it.
package standin;

import java.util.Map;

import com.google.gson.JsonObject;

public final class Req {
	public final Map<String, String> params;
	public final Data data;
	public final JsonObject user;
	public final Upload file;

	Req(Map<String, String> params, Data data, JsonObject user, Upload file) {
		this.params = params;
		this.data = data;
		this.user = user;
		this.file = file;
	}

	public String p(String name) {
		String v = params.get(name);
		return v == null ? "" : v;
	}

	public int i(String name, int def) {
		try {
			return Integer.parseInt(p(name).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
