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
		ftps.setTransferMode(TransferFactory.browser.getTransferMode());
		ftps.setRateLimit(TransferFactory.browser.getSelectedCount());
		ftps.setProxy(TransferFactory.browser.getDownloadFolder());
		
		if (!(TransferFactory.browser.getRootContainer() instanceof FtpApplet)) {
			ftps.setCacheEnabled(TransferFactory.browser.getSiteSettings().isAutoRetry());
			ftps.setDebugLogging(TransferFactory.browser.getSiteSettings().isAutoReconnect());
			ftps.setPreserveTimes(TransferFactory.browser.getSiteSettings().isAutoConnect());
			ftps.setPassiveMode(TransferFactory.browser.getSiteSettings().isEncrypted());
			ftps.setDebug(TransferFactory.browser.getSiteSettings().isCompressed());
		} else {
			ftps.setCacheEnabled(TransferFactory.browser.isCacheEnabled());
			ftps.setDebugLogging(TransferFactory.browser.isShowSidebar());
			ftps.setPreserveTimes(TransferFactory.browser.isShowToolbar());
			ftps.setPassiveMode(TransferFactory.browser.isEncryptionEnabled());
			ftps.setDebug(TransferFactory.browser.isDebug());
		}
	}
	
	/**
	 * Applies the certificate settings to the FTPS connection, if a certificate is set
	 * 
	 * @see FtpsTransfer
	 * @see FileTransferException 
	 */
	private void applyCertificate(FtpsTransfer ftp) throws FileTransferException {
		if (TransferFactory.keyStore != null) {
			ftp.setKeyStore(TransferFactory.keyStore, new String(TransferFactory.keyStorePassword));
		}
	}
}
