/*
 * Contract for managing a set of site profile sessions: opening, closing, moving and removing
 * them, looking them up by name, tracking the current and default session, and reporting
 * connection state. Several operations may throw checked exceptions.
 */
package com.elrorio.ftpapplet;

import java.util.Vector;

 public interface SessionManager {
  public void closeSession(SiteProfileNode session);
  public void openSession(SiteProfileNode session, int profileType) throws Exception;
  public void openSessionAs(SiteProfileNode session, int profileType, String name) throws Exception;
  public SiteProfileNode getCurrentSession();
  public Vector getSessions();
  public void refresh() throws Exception;
  public String resolveName(String name);
  public boolean isValidName(String name);
	public void moveSession(SiteProfileNode session, int direction) throws Exception;
	public void removeSession(SiteProfileNode session) throws Exception;
	public void setDefaultName(String name);
	public SiteProfileNode getDefaultSession();
	public boolean isConnected();
	
	public SiteProfileNode findSession(String name);
}
