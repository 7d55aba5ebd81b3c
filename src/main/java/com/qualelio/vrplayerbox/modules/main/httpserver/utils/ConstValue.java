/*
 * Holds the directory ServerRunner writes uploaded files into; it must be set before uploads
 * arrive.
 */
package com.qualelio.vrplayerbox.modules.main.httpserver.utils;

public class ConstValue {
    /** 浏览器上传的文件保存到这个目录 */
    public static String uploadDir;
}
