/*
 * Wraps a resource path and picks a MIME type from its extension, or null for others.
 */
package unnamed;

public final class SoundResource {
	
	public SoundResource(String path){
		
		this.path = path;
	}
	
	public final String getMimeType(){
				
		if (path.endsWith(".mid"))
			return "audio/midi";
		
		if (path.endsWith(".wav"))
			return "audio/x-wav";
		
		return null;
	}
	
	public String path;
}
