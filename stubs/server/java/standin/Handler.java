// Stand-in for the app's web backend (stubs/server): one server method.
package standin;

public interface Handler {
	com.google.gson.JsonObject handle(Req r) throws Exception;
}
