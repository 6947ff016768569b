/*
 * Returns true only for an existing regular file, so directories and missing paths both give
 * false.
 */
package uni.yszy.io.uniplugin_readfile.util;

import java.io.File;

public class FileUtils {

    public static boolean isFileExist(String path) {
        return new File(path).isFile();
    }
}
