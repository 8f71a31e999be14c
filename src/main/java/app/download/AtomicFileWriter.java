package app.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AtomicFileWriter {
	public static boolean writeFileAtomically(String writeTo, byte []data) throws IOException{
		String temppath = writeTo + ".tmp";
		File tempfile = new File(temppath);
		// An existing .tmp file makes this return false without writing anything.
		if(tempfile.exists()){
			return false;
		}
		FileOutputStream out = new FileOutputStream(temppath);
		try{
			out.write(data);
			out.flush();
		}catch(IOException e){
			// a failed write removes its .tmp file; one left behind would make every later call return false
			tempfile.delete();
			throw e;
		}finally{
			out.close();
		}
		out=null;
		File realfile=new File(writeTo);
		// The rename result decides the return value. If the rename fails, the .tmp file remains.
		return tempfile.renameTo(realfile);
	}
}
