package com.mibelor.maid;

/**
 * The download service under the component name the app's senders use (com.mibelor.maid.hac15yh79ifgb);
 * a service cannot be aliased in the manifest, so the name is this subclass of DownloadTaskService.
 */
public class hac15yh79ifgb extends DownloadTaskService {
}
