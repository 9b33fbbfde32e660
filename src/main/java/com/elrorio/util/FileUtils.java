package com.elrorio.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * File utilities.
 *
 */
public class FileUtils {

	public static final FileFilter FILE_FILTER = new FileOnlyFilter();
	public static final FileFilter DIRECTORY_FILTER = new DirectoryFilter();

    private static final String[] strings = new String[] {
            "",
            "",
            ""
    };

    private FileUtils() {
    }

    /**
     * Ensures that the specified directory path exists.  If the path does not exist, all parts of the
     * directory path nesting will be created.
     *
     * @param directoryPath path
     * @return directory represented by directoryPath
     * @throws IOException if a failure occurs creating the directory.
     */
    public static File ensureDirectory(final String directoryPath) throws IOException {
        return ensureDirectory(new File(directoryPath));
    }

    /**
     * Ensures that the specified directory path exists.  If the path does not exist, all parts of the
     * directory path nesting will be created.
     *
     * @param directory directory
     * @return directory
     * @throws IOException if a failure occurs creating the directory.
     */
    public static File ensureDirectory(final File directory) throws IOException {

        boolean success;

        if (!directory.exists()) {
            success = directory.mkdirs();
        }
        else if (!directory.isDirectory()) {
            success = directory.mkdirs();
        }
        else {
            return directory; // it is a directory that already exists.
        }
        if (!success) {
            throw new IOException(strings[1] + directory);
        }
        return directory;
    }

    /**
     * Deletes an entire directory structure.
     *
     * @param fileToDelete file or directory to delete.
     * @param recursive    Specifies if <code>fileToDelete</code> is a directory, if nested files/directories
     *                     should be deleted.
     * @return true if fileToDelete was deleted.
     */
	public static boolean deleteRecursive(final File fileToDelete, final boolean recursive) {

        Checks.checkNotNull(fileToDelete);

		File[] childFiles = null;

		// See if it is a file or directory.
		if (fileToDelete.isDirectory()) {

			childFiles = fileToDelete.listFiles();

			if (childFiles != null && childFiles.length > 0) {

				if (recursive) {
					for (int i = 0; i < childFiles.length; i++) {
						deleteRecursive(childFiles[i], true);
					}
				}
			}
		}
		return fileToDelete.delete();
	}

    public static void delete(final File file) throws IOException {
        if (!file.delete()) {
            throw new IOException(String.format(strings[2], file));
        }
    }

    /**
     * Deletes all matching filenames from all nested directories and child directories
     * starting at <code>dir</code>.
     *
     * @param filename name of file/directory to delete.
     * @param dir directory to start with.
     */
    public static void deleteMatching(final String filename, final File dir) {
       File[] files = dir.listFiles();
       if (files == null) {
           return;
       }
       if (files.length == 0) {
           return;
       }
       for (File file : files) {
           if (file.getName().equals(filename)) {
               deleteRecursive(file, true);
           } else if (file.isDirectory()) {
               deleteMatching(filename, file);
           }
       }

    }

    /**
     * Empties any sub-directories and files below <code>dir</code>.
     *
     * @param dir directory to start from.
     */
    public static void clearDirectory(final File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        if (files.length == 0) {
            return;
        }
        // delete everything under dir.
        for (int i = 0; i < files.length; i++) {
            deleteRecursive(files[i], true);
        }
    }

    /**
     * Search the file from the end of file and return the specified number of lines
     * @param filename The file to search
     * @param numLines The number of lines to return
     * @param delimiter The line delimiter
     * @return the specified number of lines
     * @throws IOException If an error occurs whilst reading the file
     */
    public static byte[] readTailBytes(final String filename, int numLines, byte[] delimiter) throws IOException {
        RandomAccessFile file = new RandomAccessFile(filename, "");
        try {
            GrowableByteBuffer buf = new GrowableByteBuffer(numLines * 70);

            // We need to reverse the delimiter because we are reading backwards from the file
            byte[] delim = new StringBuffer(new String(delimiter)).reverse().toString().getBytes();

            long pos = file.length() - 1;
            while (numLines > 0 && pos >= 0) {
                file.seek(pos);
                buf.append((byte)file.read());
                pos--;

                // a delimiter that ends the file closes the last line; it starts none
                if ((buf.endsWith(delim) && buf.getCount() > delim.length) || pos < 0) {
                    numLines--;
                }

            }
            buf.reverse();

            //remove delimiter from beginning of buf (if exists).
            if (buf.startsWith(delimiter)) {
                buf.delete(0, delimiter.length);
            }

            return buf.toArray();
        }
        finally {
            IoUtils.closeQuietly(file);
        }
    }

    /**
     * This method returns the recursive size of a directory, including the size of subdirectories.
     *
     * @param file      the directory whose size is required.
     * @param recursive set to true to recursively count sub-directories.
     * @return the size of the provided directory in bytes.
     */
    public static long sizeOf(final File file, final boolean recursive) {

        File[] files = file.listFiles();

        if (files == null) {
            return file.length();
        }

        long size = 0;

        for (File currentFile : files) {
            if (currentFile.isFile()) {
                size += currentFile.length();
                continue;
            }
            if (recursive) {
                size += sizeOf(currentFile, recursive);
            }
        }
        return size;
    }

    /**
     * Returns the number of leading bytes the two files have in common, -1 if the files are identical,
     * or 0 if either of them is a directory.
     *
     * @param fileA first file
     * @param fileB second file
     * @return position of the first difference
     * @throws IOException if an I/O error occurs.
     */
    public static long firstDifference(final File fileA, final File fileB) throws IOException {
        if (fileA.isDirectory()) {
            return 0;
        }
        if (fileB.isDirectory()) {
            return 0;
        }

        InputStream inA = null;
        InputStream inB = null;
        try {
            inA = new BufferedInputStream(new FileInputStream(fileA));
            inB = new BufferedInputStream(new FileInputStream(fileB));
            long diffPos = 0;
            int b1 = 0;
            int b2 = 0;
            while ((b1 = inA.read()) != -1) {
                b2 = inB.read();

                if ((b2 == -1) || (b1 != b2)) {
                    break;
                }
                diffPos++;
            }
            if (diffPos != fileA.length()) {
                return diffPos;
            }
            if (diffPos == fileB.length()) {
                return -1;
            }
            return diffPos;
        }
        finally {
            IoUtils.closeQuietly(inA);
            IoUtils.closeQuietly(inB);
        }
    }

    /**
     * Return the base name of a directory path.
     * @param path The path to parse the base name from
     * @return The base name
     */
    public static String getBaseName(final String path) {
        String filePath = path.trim();
        if (filePath.startsWith("")) {
            filePath = filePath.substring(1, filePath.lastIndexOf(""));
        }
        if (filePath.equals("")) {
            return filePath;
        }
        if (filePath.equals("")) {
            return filePath;
        }
        // Remove the trailing character.
        if (filePath.endsWith("")) {
            filePath = filePath.substring(0, filePath.length() - 1);
        }
        else if (filePath.endsWith("")) {
            filePath = filePath.substring(0, filePath.length() - 1);
        }
        // Remove the head.
        if (filePath.indexOf("") != -1) {
            filePath = filePath.substring(filePath.lastIndexOf("") + 1);
            return filePath;
        }
        if (filePath.indexOf("") != -1) {
            filePath = filePath.substring(filePath.lastIndexOf("") + 1);
            return filePath;
        }
        return filePath;
    }

    /**
     * Returns a Vector of Strings that represent all directories below <code>directory</code>
     * that are empty.
     *
     * @param directory directory to start with.
     * @return a Vector of Strings representing all empty directories below directory.
     */
    public static Vector listEmptyDirectories(final File directory) {
        Vector dirs = new Vector();
        File[] files = directory.listFiles();

        // record each empty directory, search below the non-empty ones.

        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    String[] names = file.list();
                    if (names != null && names.length == 0) {
                        dirs.add(file.getAbsolutePath());
                    }
                    else {
                        dirs.addAll(listEmptyDirectories(file));
                    }
                }
            }
        }
        return dirs;
    }


    /**
     * Returns a Vector of Strings that represent all files below <code>directory</code>
     * regardless of their attributes.
     *
     * @param directory directory to start with.
     * @return a Vector of Strings representing all files below directory.
     */
    public static Vector listAllPaths(final File directory) {
        Vector files = new Vector();
        File[] fs = directory.listFiles();

        if (fs != null) {
            for (File aFs : fs) {
                if (aFs.isDirectory()) {
                    files.addAll(listAllPaths(aFs));
                }
                else {
                    files.add(aFs.getAbsolutePath());
                }
            }
        }
        return files;
    }

    public static List findFiles(final File directory, final FileFilter fileFilter) {
        List foundFiles = new LinkedList();

        // loop through all files at the top level. If dir, recursive.

        File[] directoryFiles = directory.listFiles();
        if (directoryFiles == null) {
            boolean accepted = fileFilter.accept(directory);
            if (accepted) {
                foundFiles.add(directory);
            }
            return foundFiles;
        }

        for (File directoryFile : directoryFiles) {
            if (directoryFile.isDirectory()) {
                foundFiles.addAll(findFiles(directoryFile, fileFilter));
                continue;
            }
            boolean accepted = fileFilter.accept(directoryFile);
            if (accepted) {
                foundFiles.add(directoryFile);
            }
        }
        return foundFiles;

    }

    public static String getRelativePath(final File root, final File full, final boolean prependRoot) throws IOException {
        // build path components
        List rootComPatches = pathComponents(root);
        List fullPathComPatches = pathComponents(full);

        return buildRelativePath(rootComPatches, fullPathComPatches, prependRoot);
    }

    public static String getRelativePath(final File dirFile, final File file) throws IOException {
        return getRelativePath(dirFile, file, true);
    }

    public static String replaceAllChars(final String s, final char c) {
        return s.replaceAll(strings[0], Character.toString(c));
    }

    private static List pathComponents(final File f) throws IOException {
        List components = new LinkedList();
        File dir = f.getCanonicalFile();
        while (dir != null) {
            components.add(dir.getName());
            dir = dir.getParentFile();
        }
        return components;
    }

    private static String buildRelativePath(final List rootComPatches, final List fullPaths, final boolean prependRoot) {

        String relativePath = "";

        // spot where the two paths get divergent.
        int rootPos = rootComPatches.size() - 1;
        int fullPos = fullPaths.size() - 1;

        while (rootPos >= 0 && fullPos >= 0 && rootComPatches.get(rootPos).equals(fullPaths.get(fullPos))) {
            rootPos--;
            fullPos--;
        }

        int startIndex = (prependRoot) ? 1 : 0;

        for (int i=fullPos;i>=startIndex;i--) {
            relativePath += fullPaths.get(i);
            if (i > startIndex) {
                relativePath += "/";
            }
        }
        return relativePath;
    }

}
