package com.elrorio.inet.cookie;

/**
 * Marks the parts of a MIME message: entities ({@link MimeEntity}) and their header fields ({@link Cookie}).
 */
public interface CookieSource {
}
