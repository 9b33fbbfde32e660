package com.elrorio.ftpapplet;

import com.elrorio.filetransfer.FileTransferException;
import com.elrorio.filetransfer.FileTransferSession;
import com.elrorio.filetransfer.FtpsTransfer;

/**
 * The FtpsTransferFactory class is used to create FtpsTransfer objects. The new FtpsTransfer 
 * instance is configured from the current application settings.
 * 
 * @see SessionFactory
 */
public class FtpsTransferFactory implements SessionFactory {
	
	/**
	 * Creates a new Ftps transfer object configured from the current application settings
	 * 
	 * @throws AppletException if there is an error in creating the FTP object
	 * @return FtpsTransfer object
	 * 
	 * @see FtpsTransfer
	 * @see Exception
	 */
	public FileTransferSession createSession(SiteProfileNode siteProfileNode) throws AppletException {
		try {
			FtpsTransfer ftps = new FtpsTransfer(siteProfileNode.getHost(), 
					siteProfileNode.getUser(), 
					siteProfileNode.getPassword(), 
					siteProfileNode.getPort());
			
			configure(ftps);

			return ftps;
		} catch (Exception e) {
			throw new AppletException(e);
		}
	}
	
	/**
	 * Configures the FTPS settings from the current application settings
	 * 
	 * @throws Exception
	 * 
	 * @see FtpsTransfer
	 * @see Exception
	 */
	private void configure(FtpsTransfer ftps) throws Exception {
		applyCertificate(ftps);
		ftps.setTransferMode(AppContext.current.getTransferMode());
		ftps.setRateLimit(AppContext.current.getSelectedCount());
		ftps.setProxy(AppContext.current.getDownloadFolder());
		
		if (!(AppContext.current.getRootContainer() instanceof FtpApplet)) {
			ftps.setCacheEnabled(AppContext.current.getSiteSettings().isAutoRetry());
			ftps.setDebugLogging(AppContext.current.getSiteSettings().isAutoReconnect());
			ftps.setPreserveTimes(AppContext.current.getSiteSettings().isAutoConnect());
			ftps.setPassiveMode(AppContext.current.getSiteSettings().isEncrypted());
			ftps.setDebug(AppContext.current.getSiteSettings().isCompressed());
		} else {
			ftps.setCacheEnabled(AppContext.current.isShowStatusBar());
			ftps.setDebugLogging(AppContext.current.isShowSidebar());
			ftps.setPreserveTimes(AppContext.current.isShowToolbar());
			ftps.setPassiveMode(AppContext.current.isEncryptionEnabled());
			ftps.setDebug(AppContext.current.isCompressionEnabled());
		}
	}
	
	/**
	 * Applies the certificate settings to the FTPS connection, if a certificate is set
	 * 
	 * @see FtpsTransfer
	 * @see FileTransferException 
	 */
	private void applyCertificate(FtpsTransfer ftp) throws FileTransferException {
		if (AppContext.certificate != null) {
			ftp.setClientCertificate(AppContext.certificate, new String(AppContext.certificatePassword));
		}
	}
}
