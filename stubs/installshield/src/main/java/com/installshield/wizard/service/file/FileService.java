/*
 * Stands in for the installer framework (com.installshield.*), the host program that loads the
 * installer beans of 002_itcins. Only the members those beans call, written from their callers.
 */
package com.installshield.wizard.service.file;

import com.installshield.util.FileAttributes;
import com.installshield.util.FileUtils;
import com.installshield.wizard.service.AbstractServiceImplementor;
import com.installshield.wizard.service.ServiceException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** File operations of the wizard, on the local file system. */
public class FileService extends AbstractServiceImplementor {

    public boolean fileExists(String name) {
        return new File(name).exists();
    }

    public boolean isDirectory(String name) {
        return new File(name).isDirectory();
    }

    public String getParent(String name) {
        return new File(name).getParent();
    }

    public String createFileName(String dir, String name) {
        return FileUtils.createFileName(dir, name);
    }

    /** The lines of a text file. */
    public String[] readAsciiFile(String name) throws ServiceException {
        try {
            BufferedReader in = new BufferedReader(new FileReader(name));
            try {
                List lines = new ArrayList();
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
                return (String[]) lines.toArray(new String[lines.size()]);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new ServiceException(2, e.toString());
        }
    }

    public void createAsciiFile(String name, String[] lines) throws ServiceException {
        try {
            PrintWriter out = new PrintWriter(new FileWriter(name));
            try {
                for (int i = 0; i < lines.length; i++) {
                    out.println(lines[i]);
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new ServiceException(2, e.toString());
        }
    }

    public void copyFile(String source, String target, boolean overwrite) throws ServiceException {
        try {
            Path to = Paths.get(target);
            if (to.getParent() != null) {
                Files.createDirectories(to.getParent());
            }
            if (overwrite) {
                Files.copy(Paths.get(source), to, StandardCopyOption.REPLACE_EXISTING);
            } else {
                Files.copy(Paths.get(source), to);
            }
        } catch (IOException e) {
            throw new ServiceException(2, e.toString());
        }
    }

    public void deleteFile(String name) throws ServiceException {
        if (!new File(name).delete()) {
            throw new ServiceException(2, "cannot delete " + name);
        }
    }

    /**
     * Deletes a directory; with recursive its content first. A failure is reported unless
     * ignoreErrors is set.
     */
    public void deleteDirectory(String name, boolean ignoreErrors, boolean recursive) throws ServiceException {
        File dir = new File(name);
        File[] children = recursive ? dir.listFiles() : null;
        for (int i = 0; children != null && i < children.length; i++) {
            if (children[i].isDirectory()) {
                deleteDirectory(children[i].getPath(), ignoreErrors, true);
            } else if (!children[i].delete() && !ignoreErrors) {
                throw new ServiceException(2, "cannot delete " + children[i]);
            }
        }
        if (!dir.delete() && !ignoreErrors) {
            throw new ServiceException(2, "cannot delete " + name);
        }
    }

    /** The permission bits as rwxrwxrwx = 0777; 0 where the file system keeps none. */
    public FileAttributes getFileAttributes(String name) throws ServiceException {
        try {
            Set perms = Files.getPosixFilePermissions(Paths.get(name));
            int bits = 0;
            PosixFilePermission[] all = PosixFilePermission.values();
            for (int i = 0; i < all.length; i++) {
                if (perms.contains(all[i])) {
                    bits |= 0400 >> i;
                }
            }
            return new FileAttributes(bits);
        } catch (UnsupportedOperationException e) {
            return new FileAttributes(0);
        } catch (IOException e) {
            throw new ServiceException(2, e.toString());
        }
    }

    public void setFileAttributes(String name, FileAttributes attributes) throws ServiceException {
        try {
            Set perms = new HashSet();
            PosixFilePermission[] all = PosixFilePermission.values();
            for (int i = 0; i < all.length; i++) {
                if ((attributes.getAttributes() & (0400 >> i)) != 0) {
                    perms.add(all[i]);
                }
            }
            Files.setPosixFilePermissions(Paths.get(name), perms);
        } catch (UnsupportedOperationException e) {
        } catch (IOException e) {
            throw new ServiceException(2, e.toString());
        }
    }

    /** The mount points (the roots on Windows). */
    public String[] getPartitionNames() throws ServiceException {
        List names = new ArrayList();
        File mounts = new File("/proc/mounts");
        if (mounts.canRead()) {
            String[] lines = readAsciiFile(mounts.getPath());
            for (int i = 0; i < lines.length; i++) {
                String[] fields = lines[i].split(" ");
                if (fields.length > 1) {
                    names.add(fields[1]);
                }
            }
        } else {
            File[] roots = File.listRoots();
            for (int i = 0; i < roots.length; i++) {
                names.add(roots[i].getPath());
            }
        }
        return (String[]) names.toArray(new String[names.size()]);
    }

    /** The partition that holds the path: the longest partition name it starts with. */
    public String getPartitionName(String path, String[] partitions) throws ServiceException {
        String best = null;
        for (int i = 0; i < partitions.length; i++) {
            String p = partitions[i];
            boolean under = path.equals(p) || path.startsWith(p.endsWith(File.separator) ? p : p + File.separator);
            if (under && (best == null || p.length() > best.length())) {
                best = p;
            }
        }
        if (best == null) {
            throw new ServiceException(2, "no partition holds " + path);
        }
        return best;
    }

    /** Free bytes on the partition. */
    public long getPartitionFreeSpace(String partition) throws ServiceException {
        return new File(partition).getUsableSpace();
    }
}
