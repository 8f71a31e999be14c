/*
 * Mutable holder for a download's offset, position, retry count and size. Every field starts at -1
 * and changes only through its setter, which stores the value with no range checks.
 */
package app.download;

public class DownloadProgress
{

    private long offset = -1;
    private long position = -1;
    private int retryCount = -1;
    private long size = -1;

    public DownloadProgress()
    {

    }

    public long getOffset()
    {
        return offset;
    }

    public void setRetryCount(int count)
    {
        retryCount = count;
    }

    public void setOffset(long offset)
    {
        this.offset = offset;
    }

    public long getPosition()
    {
        return position;
    }

    public void setPosition(long position)
    {
        this.position = position;
    }

    public int getRetryCount()
    {
        return retryCount;
    }

    public long getSize()
    {
        return size;
    }

    public void setSize(long size)
    {
        this.size = size;
    }
}
