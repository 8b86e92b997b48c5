/*
 * Deletes the regular files directly inside a folder, either after a yes answer read from standard
 * input or straight away. Both entry points first pass the path through checkFolder, which reports
 * a null, empty or non-directory path and yields null so the caller returns before deleting
 * anything. Subfolders and their contents are left alone, because only entries passing
 * File::isFile are deleted.
 */
package com.mivolin.worker.file;

import java.io.File;
import java.util.Locale;
import java.util.Scanner;

/**
 * Deletes the files of the configured folder, for -clearfolder and the Clear Folder button.
 */
public class FolderUtility {

    /**
     * Asks on the console before deleting; any answer but j/ja/y/yes deletes nothing.
     */
    public static void clearFolder(String folderPath) {
        if (checkFolder(folderPath) == null) {
            return;
        }
        System.out.print("[FRAGE] Alle Dateien in " + folderPath + " loeschen? (j/n): ");
        System.out.flush();
        Scanner in = new Scanner(System.in);
        // When standard input has no further line, the answer is empty and counts as no; trimming
        // and lower-casing let answers such as "Ja" or " YES " match as well.
        String answer = in.hasNextLine() ? in.nextLine().trim().toLowerCase(Locale.ROOT) : "";
        if (answer.matches("j|ja|y|yes")) {
            clearFolderWithoutPrompt(folderPath);
        } else {
            System.out.println("[ABBRUCH] Keine Dateien geloescht");
        }
    }

    public static void clearFolderWithoutPrompt(String folderPath) {
        File folder = checkFolder(folderPath);
        if (folder == null) {
            return;
        }
        int deleted = 0;
        // A file that cannot be deleted is reported by name and left out of the count, so the
        // final total is the number of files actually removed.
        for (File file : folder.listFiles(File::isFile)) {
            if (file.delete()) {
                deleted++;
            } else {
                System.err.println("[FEHLER] Konnte nicht geloescht werden: " + file.getName());
            }
        }
        System.out.println("[OK] " + deleted + " Dateien geloescht in " + folderPath);
    }

    private static File checkFolder(String folderPath) {
        if (folderPath == null || folderPath.isEmpty()) {
            System.err.println("[FEHLER] Kein Ordner konfiguriert");
            return null;
        }
        File folder = new File(folderPath);
        if (!folder.isDirectory()) {
            System.err.println("[FEHLER] Ordner existiert nicht: " + folderPath);
            return null;
        }
        return folder;
    }
}
