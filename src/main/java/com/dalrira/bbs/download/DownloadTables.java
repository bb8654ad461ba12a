package com.dalrira.bbs.download;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract holding the names for the downloads table and its content URIs.
 */
public final class DownloadTables {

    /**
     * Not instantiable.
     */
    private DownloadTables() {

    }

    /**
     * Package information table - holds information about each package.
     */
    public static final class Downloads implements BaseColumns {

        /**
         * Content:// style URL for this table.
         */
        public static final Uri CONTENT_URI =
            Uri.parse("content://com.android.advert.download.downloadprovider/downloads");

        /**
         * SCHEME, the provider authority and PATH_DOWNLOADS together rebuild the same base as
         * CONTENT_URI. getContentUri then adds a row ID.
         */
        private static final String SCHEME = "content://";

        /**
         * Path used to build the content URI for download items.
         */
        private static final String PATH_DOWNLOADS = "/downloads";

        /**
         * The name of the downloads table.
         */
        public static final String TABLE_NAME = "downloads";

        /**
         * Column for the version of the file on the server.
         */
        public static final String COLUMN_VERSIONCODE = "versionCode";

        /**
         * Column for the download size of the file on the server.
         */
        public static final String COLUMN_FILE_SIZE = "file_size";

        /**
         * Column for the version name of the file on the server.
         */
        public static final String COLUMN_VERSION = "version";

        /**
         * Column for the URL the file is downloaded from.
         */
        public static final String COLUMN_FROMURL = "from_url";

        /**
         * Column for download size of the file already downloaded.
         */
        public static final String COLUMN_DOWNLOADED= "downloaded_size";

        /**
         * Column for the package name of the file on the server.
         */
        public static final String COLUMN_PACKAGENAME = "packagename";

        /**
         * Column for the name of the file on the server.
         */
        public static final String COLUMN_NAME = "name";

        /**
         * Column for the file path.
         */
        public static final String COLUMN_FILE_PATH = "file_path";

        /**
         * Column for the file id on the server.
         */
        public static final String COLUMN_FILE_ID = "file_id";

        /**
         * Column for the icon url on the server.
         */
        public static final String COLUMN_ICON = "icon";

        /**
         * Column for the package download status.
         */
        public static final String COLUMN_DOWNLOAD_STATUS = "status";

        /**
         * Column for the package type.
         */
        public static final String COLUMN_TYPE = "type";

        public static Uri getContentUri(final long id, final boolean notify) {
            StringBuilder sb = new StringBuilder();
            sb.append(SCHEME).append("com.android.advert.download.downloadprovider").
            append(PATH_DOWNLOADS).append('/').append(id).
            append("?notify=").append(notify);
            return Uri.parse(sb.toString());
        }
    }

}
