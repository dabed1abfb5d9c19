// Stand-in for PRDownloader's DbHelper (not served): a type only; resume state is the partial ".temp" file.
package com.downloader.database;

public interface DbHelper {
}
