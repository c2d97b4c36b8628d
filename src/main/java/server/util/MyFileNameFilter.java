/*
 * Filter for File.list that keeps only the entries of dir that are directories.
 */
package server.util;

import java.io.File;
import java.io.FilenameFilter;

public class MyFileNameFilter implements FilenameFilter{

    public boolean accept(File dir, String name){
        return new File(dir.getAbsolutePath() + File.separator + name).isDirectory();
    }

}
