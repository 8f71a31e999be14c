/*
 * Keeps a running byte total that subclasses add to through addCount, and turns single-byte writes
 * into array writes through one reused buffer.
 */
package app.download;

import java.io.IOException;
import java.io.OutputStream;

public abstract class CountingOutputStream extends OutputStream{

    private byte[] buffer = new byte[1];

    private long count;

    protected void addCount(int count){
        addCount((long)count);
    }

    protected void addCount(long count){
        // A count of -1 is skipped, so end-of-stream results can be passed in without a check.
        if (count!=-1){
            this.count+=count;
        }
    }

    @Override
    public void write(int b) throws IOException {
        buffer[0]=(byte)(b&0xff);
        write(buffer,0,1);
    }
}
