/*
 * Stand-in for the p7zip binding com.hzy:libp7zip, which no registry serves. Replaces
 * P7ZipApi.executeCommand for the one command the sticker store runs,
 *     7z x '<archive>' '-o<folder>' -aoa
 * (extract with full paths, overwrite all), done with Apache Commons Compress for zip archives.
 * Returns 7-Zip's exit codes: 0 done, 2 fatal error, 7 command not understood.
 */
package com.hzy.libp7zip;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public final class P7ZipApi {
    public static final int EXIT_OK = 0;
    public static final int EXIT_FATAL = 2;
    public static final int EXIT_COMMAND_LINE = 7;

    private P7ZipApi() {
    }

    public static int executeCommand(String command) {
        List<String> args = split(command);
        // Commands other than x, such as a or e, get exit code 7 here, where 7-Zip runs them.
        if (args.size() < 3 || !args.get(0).equals("7z") || !args.get(1).equals("x")) {
            return EXIT_COMMAND_LINE;
        }
        String archive = args.get(2);
        String output = ".";
        for (int i = 3; i < args.size(); i++) {
            String arg = args.get(i);
            if (arg.startsWith("-o")) {
                output = arg.substring(2);
            } else if (!arg.equals("-aoa")) {
                return EXIT_COMMAND_LINE;
            }
        }
        try {
            // An archive that is not a zip, such as a .7z file, fails to open and gives exit code
            // 2, where 7-Zip would extract it.
            extract(new File(archive), new File(output));
            return EXIT_OK;
        } catch (IOException e) {
            e.printStackTrace();
            return EXIT_FATAL;
        }
    }

    private static void extract(File archive, File outputDir) throws IOException {
        String base = outputDir.getCanonicalPath() + File.separator;
        ZipFile zip = ZipFile.builder().setFile(archive).get();
        try {
            Enumeration<ZipArchiveEntry> entries = zip.getEntries();
            while (entries.hasMoreElements()) {
                ZipArchiveEntry entry = entries.nextElement();
                File target = new File(outputDir, entry.getName());
                if (!(target.getCanonicalPath() + File.separator).startsWith(base)) {
                    throw new IOException("entry outside the output folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    if (!target.isDirectory() && !target.mkdirs()) {
                        throw new IOException("cannot create " + target);
                    }
                    continue;
                }
                File parent = target.getParentFile();
                if (!parent.isDirectory() && !parent.mkdirs()) {
                    throw new IOException("cannot create " + parent);
                }
                InputStream in = zip.getInputStream(entry);
                OutputStream out = new FileOutputStream(target);
                try {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    in.close();
                    out.close();
                }
            }
        } finally {
            zip.close();
        }
    }

    /** Splits the command at spaces, keeping text in single quotes together. */
    private static List<String> split(String command) {
        List<String> args = new ArrayList<String>();
        StringBuilder current = new StringBuilder();
        boolean quoted = false, any = false;
        for (char c : command.toCharArray()) {
            if (c == '\'') {
                quoted = !quoted;
                any = true;
            } else if (c == ' ' && !quoted) {
                if (any) {
                    args.add(current.toString());
                    current.setLength(0);
                    any = false;
                }
            } else {
                current.append(c);
                any = true;
            }
        }
        if (any) {
            args.add(current.toString());
        }
        return args;
    }
}
