// Stand-in for the app's web backend (stubs/server): the file part of a multipart request.
package standin;

public final class Upload {
	public final String field, filename, contentType;
	public final byte[] bytes;

	Upload(String field, String filename, String contentType, byte[] bytes) {
		this.field = field;
		this.filename = filename;
		this.contentType = contentType;
		this.bytes = bytes;
	}
}
