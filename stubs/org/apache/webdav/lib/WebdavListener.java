/*
 * Stand-in for org.apache.webdav.lib.WebdavListener of the patched Jakarta Slide this program was built on;
 * Slide 2.1 from Maven Central has no such type. It receives the progress of RangedWebdavResource's transfers.
 */
package org.apache.webdav.lib;

import java.util.EventListener;

public interface WebdavListener extends EventListener {

    void progress(WebdavProgressEvent event);
}
