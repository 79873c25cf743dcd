package unnamed;

/**
 * One media-store album: the id and path of its cover image, its bucket id and name, and how many
 * images it holds.
 */
public final class BucketInfo {
    public int id;
    public String coverPath;
    public int bucketId;
    public String bucketName;
    public int imageCount;

    public BucketInfo(int id, String coverPath, int bucketId, String bucketName, int imageCount) {
        this.id = id;
        this.coverPath = coverPath;
        this.bucketId = bucketId;
        this.bucketName = bucketName;
        this.imageCount = imageCount;
    }
}
