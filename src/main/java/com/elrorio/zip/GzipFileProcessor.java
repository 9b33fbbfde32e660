package com.elrorio.zip;

import com.elrorio.util.LicenseValidator;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Wrapper for GZIP file operations.
 */
public class GzipFileProcessor
        implements FileOperations
{
    public static final int BUFFER_SIZE = 8192;

    private final transient Vector listeners = new Vector();

    /**
     * Constructs <code>GzipFileProcessor</code> object.
     */
    public GzipFileProcessor()
    {
        LicenseValidator licenseValidator = new LicenseValidator();
        if (!licenseValidator.isValid())
        {
            throw new RuntimeException(licenseValidator.getMessage());
        }
    }

    /**
     * Compresses the file into its parent directory.
     *
     * @param sourceFile to be compressed.
     *
     * @throws FileException if an exception occurred during compression.
     */
    public void compress(File sourceFile)
           throws FileException
    {
        try
        {
            File files = sourceFile.getAbsoluteFile().getParentFile();
            compress(sourceFile, files);
            new File(files.getPath() + File.separator + sourceFile.getName() + suffix);
        }
        catch (Exception e)
        {
            throw new FileException(e.getMessage(), e);
        }
    }

    /**
     * Compresses the source file into destination file.
     *
     * @param sourceFile to be compressed.
     * @param destFile destination file.
     *
     * @throws FileException if an exception occurred during compression.
     */
    public void compress(File sourceFile, File destFile)
            throws FileException
    {
        try
        {
            File destinationFile = null;

            if (destFile.isDirectory())
            {
                destinationFile = new File(destFile, sourceFile.getName() + suffix);
            }
            else if (destFile.getName().indexOf(suffix) == -1)
            {
                destinationFile = new File(destFile.getAbsolutePath() + suffix);
            }
            else
            {
                destinationFile = destFile;
            }

            OutputStream   out = new FileOutputStream(destinationFile);
            GZIPOutputStream zipout = new GZIPOutputStream(new BufferedOutputStream(out));

            int len = 0;

            byte b[] = new byte[BUFFER_SIZE];

            InputStream in  = new FileInputStream(sourceFile);
            InputStream bif = new BufferedInputStream(in, BUFFER_SIZE);

            while ((len = bif.read(b, 0, BUFFER_SIZE)) != -1)
            {
                zipout.write(b, 0, len);
            }

            in.close();

            try
            {
                zipout.close();
            }
            catch (IOException ioe)
            {
                throw ioe;
            }

            fireCompressed(new ZipFileEvent(this, sourceFile));
        }
        catch (Exception e)
        {
            throw new FileException(e.getMessage(), e);
        }
    }

    /**
     * Decompresses one file into its parent directory.
     *
     * @param destDir file to be decompressed.
     *
     * @throws FileException if an exception occurred during decompression.
     */
    public void decompress(File destDir)
            throws FileException
    {
        decompress(destDir, destDir.getAbsoluteFile().getParentFile());
    }

    /**
     * Decompresses source file into directory.
     *
     * @param sourceFile file to be decompressed.
     * @param destDir directory to store decompressed file.
     *
     * @throws FileException if an exception occurred during decompression.
     */
    public void decompress(File sourceFile, File destDir)
            throws FileException
    {
        try
        {
            InputStream   in = new FileInputStream(sourceFile);
            InputStream bis = new BufferedInputStream(in);
            InputStream dis = new GZIPInputStream(bis);

            String srcFilename = sourceFile.getName();
            String tempFilename = srcFilename.substring(0, srcFilename.length() - 3);

            File unzipedFile = new File(destDir, tempFilename);

            int len = 0;
            byte b[] = new byte[BUFFER_SIZE];

            OutputStream   fileout = new FileOutputStream(unzipedFile);
            OutputStream   bos = new BufferedOutputStream(fileout, BUFFER_SIZE);

            while ((len = dis.read(b, 0, BUFFER_SIZE)) != -1)
            {
                bos.write(b, 0, len);
            }

            bos.flush();
            fileout.close();

            try
            {
                dis.close();
            }
            catch (IOException ioe)
            {
                ;
            }

            fireDecompressed(new UnzipFileEvent(this, unzipedFile));
        }
        catch (Exception e)
        {
            throw new FileException(e.getMessage(), e);
        }
    }

    /**
     * Adds file as listener
     *
     * @param listener will be added
     */
    public void addListener(FileListener listener)
    {
        listeners.addElement(listener);
    }

    /**
     * Removes listener.
     *
     * @param listener will be removed
     */
    public void removeListener(FileListener listener)
    {
        listeners.removeElement(listener);
    }

    /**
     * Dispatches file compression event to registered listeners.
     *
     * @param evt <code>ZipFileEvent</code> object.
     */
    protected synchronized void fireCompressed(ZipFileEvent evt)
    {
        if (listeners.size() <= 0)
        {
            return;
        }
        Vector listeners = (Vector) this.listeners.clone();

        Enumeration e = listeners.elements();

        while (e.hasMoreElements())
        {
            ((FileListener) e.nextElement()).onCompressed(evt);
        }
    }

    /**
     * Dispatches file decompression event to registered listeners.
     *
     * @param evt <code>UnzipFileEvent</code> object.
     */
    protected synchronized void fireDecompressed(UnzipFileEvent evt)
    {
        if (listeners.size() <= 0)
        {
            return;
        }
        Vector listeners = (Vector) this.listeners.clone();

        Enumeration e = listeners.elements();

        while (e.hasMoreElements())
        {
            ((FileListener) e.nextElement()).onDecompressed(evt);
        }
    }

    private static final String suffix = ".gz";
}
