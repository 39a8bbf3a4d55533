package unnamed;

/** The launcher to download: its URL, MD5 checksum and file name. */
public class DownloadTask {
    public final String url;
    public final String checksum;
    public final String fileName;

    public DownloadTask(String url, String checksum, String fileName) {
        this.url = url;
        this.checksum = checksum;
        this.fileName = fileName;
    }
}
