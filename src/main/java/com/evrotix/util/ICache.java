/*
 * Defines a cache addressed by key that stores streams, returns them as streams or files, checks
 * or invalidates single keys, and frees or cleans up in bulk.
 */
package com.evrotix.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public interface ICache {
	
	public boolean exists(String key);
	
	public void invalidate(String key);
	
	public void store(String key, InputStream bytes);
	public InputStream getInputStream(String key) throws IOException;
	public File getFile(String key);
	
	public void smartFree();
	public void cleanup();
	
}
