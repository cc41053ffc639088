/*
 * Lets page scripts read and write whole text files below two storage roots from
 * SystemStorageUtil, the app's own directory and the general root, and reports a few fixed paths.
 * Each read or write first joins the root with the given name. isInsideBase then compares the
 * canonical forms and refuses any name whose ".." parts or symlinks resolve outside the root,
 * before any file is read or written. Writes report failure as false and reads report it as the
 * string "NULL".
 */
package com.prisavo.wae.jsobject.DATA;

import android.net.Uri;
import android.util.Log;

import com.prisavo.tools.file.FileOperateUtil;
import com.prisavo.tools.file.SystemStorageUtil;
import com.prisavo.wae.WaePersistentJsObject;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class SimpleFile extends WaePersistentJsObject {
    /**
     * Static cache filled from the first activity that calls getRootPrivateTalmefenPath; later
     * instances reuse that value.
     */
    private static String rootPrivatePath = null;

    public String getAssetsPath() {
        String path = "file:///android_asset";
        return path;
    }

    public String getRootPrivateTalmefenPath() {
        if (rootPrivatePath == null)
            rootPrivatePath = FileOperateUtil.getFileOperateUtil(this.view.activity).getRootPath();
        return rootPrivatePath;
    }

    @Override
    protected void init() {
    }

    /**
     * 前缀为/data/data/包名
     * 
     * @return: String
     */
    public String getPrivateRootPath() {
        // The path is built by concatenating the package name, not queried from the platform.
        String privatePath = "/data/data/" + this.view.activity.getPackageName();
        return privatePath;
    }

    /**
     * 获取当前APP的根目录在内部flash上的情况，因为有可能是内置卡也有可能是外置卡。获取当前APP的专用目录
     * 
     * @return: String
     */
    public String getAppRootPathInInnerFlash() {
        return SystemStorageUtil.getSystemStorageUtil(this.view.activity).getAppRootPath();
    }

    public String getRootPathInInnerFlash() {
        return SystemStorageUtil.getSystemStorageUtil(this.view.activity).getRootPath();
    }

    /*-----------------------------最后使用的函数，不要太多了  start------------------------------*/

    public boolean writeToAppRootPath(String fileName, String content, boolean override) {
        // Example: base /x with name a.txt or /a.txt gives /x/a.txt. The name ../b.txt gives
        // /x/../b.txt, which canonicalises to /b.txt and is refused, so false is returned without
        // writing. override only matters when the file already exists.
        boolean result = false;
        if (fileName != null && fileName.trim().length() != 0) {
            String base = getAppRootPathInInnerFlash();
            String path = base;
            if (fileName.startsWith("/")) {
                path += fileName;
            } else {
                path += "/" + fileName;
            }
            if (isInsideBase(base, path)) {
                result = writeAll(path, content, override);
            }
        }
        return result;
    }

    public boolean writeToRootPath(String fileName, String content, boolean override) {
        boolean result = false;
        System.out.println("writeToRootPath name:" + fileName + " overwrite: " + override);
        System.out.println("writeToRootPath content:" + content);
        if (fileName != null && fileName.trim().length() != 0) {
            String base = getRootPathInInnerFlash();
            String path = base;
            System.out.println("writeToRootPath path:" + path);
            if (fileName.startsWith("/")) {
                path += fileName;
            } else {
                path += "/" + fileName;
            }
            if (isInsideBase(base, path)) {
                result = writeAll(path, content, override);
            }
        }
        return result;
    }

    /**
     * 读取当前APP根目录下的文件。文件名为空时返回""，文件不存在或读取失败时返回"NULL"
     * 
     * @param fileName
     * @return: String
     */
    public String readFromAppRootPath(String fileName) {
        // Besides the cases in the Javadoc, a name that resolves outside the app root also yields
        // "NULL".
        String content = "";
        if (fileName != null && fileName.trim().length() != 0) {
            String base = getAppRootPathInInnerFlash();
            String path = base;
            if (fileName.startsWith("/")) {
                path += fileName;
            } else {
                path += "/" + fileName;
            }
            content = isInsideBase(base, path) ? readFileForJs(path) : "NULL";
        }

        return content;
    }

    /**
     * 读取根目录下的文件。文件名为空时返回""，文件不存在或读取失败时返回"NULL"
     * 
     * @param fileName
     * @return: String
     */
    public String readFromRootPath(String fileName) {
        String content = "";
        if (fileName != null && fileName.trim().length() != 0) {
            String base = getRootPathInInnerFlash();
            String path = base;
            if (fileName.startsWith("/")) {
                path += fileName;
            } else {
                path += "/" + fileName;
            }
            content = isInsideBase(base, path) ? readFileForJs(path) : "NULL";
        }

        return content;
    }

    /**
     * "NULL" is the answer for missing files, directories and read errors alike, so a file whose
     * text is exactly NULL cannot be told apart from those cases. readFileToString without a
     * charset uses the platform default encoding.
     */
    private String readFileForJs(String filePath) {
        String string = "NULL"; // 要返回给JS的
        java.io.File file = new java.io.File(removeFilePrefix(filePath));
        if (file.exists() && !file.isDirectory()) {
            // Read file
            try {
                string = FileUtils.readFileToString(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("wae", "SimpleFile readFile found file isn't exist!");
        }
        return string;
    }

    /*-----------------------------最后使用的函数，不要太多了 end------------------------------*/

    /**
     * 移除文件的前缀：主要是file://
     * 
     * @param src
     * @return: String
     */
    private String removeFilePrefix(String src) {
        String ret = src;
        if (src.toLowerCase().startsWith("file://")) {
            Uri uri = Uri.parse(src);
            ret = uri.getPath();
        }
        return ret;
    }

    private boolean isInsideBase(String base, String path) {
        try {
            String basePath = new java.io.File(removeFilePrefix(String.valueOf(base))).getCanonicalPath();
            String targetPath = new java.io.File(removeFilePrefix(path)).getCanonicalPath();
            // The trailing separator stops a sibling such as /x2/f from matching base /x. It also
            // means the base directory itself never counts as inside.
            String prefix = basePath.endsWith(java.io.File.separator) ? basePath : basePath + java.io.File.separator;
            return targetPath.startsWith(prefix);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean writeAll(String path, String content, boolean overwrite) {
        boolean result = false;
        // File here resolves to the class of that name in this package, not java.io.File, which is
        // why java.io.File is written out in full.
        java.io.File file = new java.io.File(File.removeFilePrefix(path));

        boolean state = false;
        // A new file is created first and written only if creation succeeded. An existing file is
        // written only when overwrite is true; otherwise false is returned and the file is left
        // untouched.
        if (!file.exists()) {
            state = File.createFile(path);
        } else {
            state = overwrite;
        }

        if (state) {
            BufferedWriter bw = null;
            try {
                // FileWriter truncates any existing content and writes with the platform default
                // encoding.
                Writer wt = new FileWriter(path);
                bw = new BufferedWriter(wt);
                bw.write(content);
                bw.flush();
                bw.close();
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
                // closeQuietly also accepts the null bw that is left when opening the FileWriter
                // threw.
                IOUtils.closeQuietly(bw);
            }
        }
        return result;
    }

}
