/*
 * Status strings passed to DownloadException by SingleDownloadTask to say why a download failed.
 */
package com.lt.pms.yl.service;

public class StatusCode {
    /*文件已存在*/
    public static final String ERROR_FILE_EXIST = "100";
    /*链接错误*/
    public static final String ERROR_URL = "101";
    /*没有足够的空间用于下载*/
    public static final String ERROR_NOMEMORY = "102";
    /*文件下载中断*/
    public static final String ERROR_DOWNLOAD_INTERRUPT = "103";


}
