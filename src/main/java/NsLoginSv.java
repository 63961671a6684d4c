/*
 * Runs shell scripts kept in a rexe directory beside the working directory, so /opt/ns/bin gives
 * /opt/ns/rexe. Construction starts clear.sh without waiting for it, so each new instance runs it
 * again. check reports as a status string whether a data directory exists, and copydata runs a
 * copy script and returns what it prints.
 */
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;

public class NsLoginSv {

    public NsLoginSv() {

        String shhome = System.getProperty("user.dir", ".");
        String pathseparator = System.getProperty("file.separator");
        int i = shhome.lastIndexOf(pathseparator);
        // With no separator after the first character, the scripts are looked up in the working
        // directory itself.
        if(i > 0) {
            shhome = new StringBuffer().append(shhome.substring(0,i)).append(pathseparator).append("rexe").toString();
        }
        String shfile = new StringBuffer().append(shhome).append(pathseparator).append("clear.sh").toString();
        try {
            Runtime.getRuntime().exec(new String[] {"/bin/sh", shfile});
        } catch(Exception e) { }
    } //NsLoginSv

    public String check(String account, String dir) {
	File f = new File(dir);
	// A directory that exists locally skips the script and returns code 00 followed by the path.
	if(f.exists()) return(new StringBuffer().append("00").append(dir).toString());
        String shhome = System.getProperty("user.dir", ".");
	String pathseparator = System.getProperty("file.separator");
        int i = shhome.lastIndexOf(pathseparator);
	if(i > 0) {
            shhome = new StringBuffer().append(shhome.substring(0,i)).append(pathseparator).append("rexe").toString();
	}
        String shfile = new StringBuffer().append(shhome).append(pathseparator).append("chkdir0.sh").toString();

        try {
            // The directory reaches the script as one argument, spaces and all. The script's first
            // output line is returned as the status.
            Process proc = Runtime.getRuntime().exec(new String[] {"/bin/sh", shfile, String.valueOf(account), dir});
	    // Only the first output line is read and the process is not waited for; a null account
	    // reaches the script as the text null.
	    DataInputStream outfl = new DataInputStream(proc.getInputStream());
	    try {
	        String result = outfl.readLine().trim();
	        return result;
	    } catch(IOException e) {
                // Code -3 means the output could not be read; -4 below means the script could not
                // be started.
                return(new StringBuffer().append("-3").append(dir).toString());
	    }

	} catch(IOException e) {
            return(new StringBuffer().append("-4").append(dir).toString());
	}

    }

    public String copydata(String ifp, String ofp) {
        String shhome = System.getProperty("user.dir", ".");
        String pathseparator = System.getProperty("file.separator");
        int i = shhome.lastIndexOf(pathseparator);
        if(i > 0) {
            shhome = new StringBuffer().append(shhome.substring(0,i)).append(pathseparator).append("rexe").toString();
        }
        String shfile = new StringBuffer().append(shhome).append(pathseparator).append("copydata.sh").toString();

        String ifmesg = "";
        String ifl = null;

        try {
            Process proc = Runtime.getRuntime().exec(new String[] {"/bin/sh", shfile, ifp, ofp});
            DataInputStream outfl = new DataInputStream(proc.getInputStream());
            // Each output line is prefixed with a newline, so lines a and b give "\na\nb"; an
            // empty result means no output or a failed start.
            while((ifl = outfl.readLine()) != null) {
                ifmesg = new StringBuffer().append(ifmesg).append("\n").append(ifl).toString();
	    }
        } catch(IOException e) {
        }

        return(ifmesg);
    }

}
