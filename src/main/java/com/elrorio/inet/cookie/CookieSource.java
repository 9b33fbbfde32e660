package com.elrorio.inet.cookie;

// Marks the parts of a MIME message: entities (MimeEntity) and their header fields (Cookie).
public interface CookieSource {
}
