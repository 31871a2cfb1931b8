/*
 * Deletes a file or a whole directory tree, depth first, because File.delete removes only empty
 * directories. It stops at the first failure and returns false, which can leave a tree partly
 * deleted.
 */
package org.cocos2dx.lib;

import java.io.File;

class DeleteDirectory {

    private static void doDeleteEmptyDir(String dir) {
        boolean success = (new File(dir)).delete();
        if (success) {
            System.out.println("Successfully deleted empty directory: " + dir);
        } else {
            System.out.println("Failed to delete empty directory: " + dir);
        }
    }

    public static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            // list() returns null when the directory cannot be read, and then nothing inside it is
            // deleted.
            if (children == null) {
                return false;
            }
            for (int i = 0; i < children.length; i++) {
                boolean success = DeleteDirectory.deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // This removes a plain file directly, or a directory once all its children are gone.
        return dir.delete();
    }
}
