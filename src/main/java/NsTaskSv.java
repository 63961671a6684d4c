/*
 * Runs shell scripts kept in a "rexe" directory next to the working directory and reads their
 * output, to start remote tasks, list files and tasks, and move file records. check must run
 * first: it stores the account details, builds the script paths and sets ok, and the task,
 * message, listing and util methods return early until then. go, pmset, util and util2 each start
 * a script and keep its stdout in inst, which getMessage then reads one line or one text block at
 * a time. go also writes the parameter text to a per-task file, which getParameters reads back and
 * removes. openFile with getFileRecord, and openFile2 with putFileRecord, share the stored file
 * names and offsets, so each open must come before its record calls.
 */
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class NsTaskSv {
  /**
   * Starts at 0 and becomes 1 only in check; the gated methods test it before doing anything.
   */
  private int ok = 0;

  private int nfile;
  /**
   * Capacity of ftable; getFlist stops reading script output once this many rows are filled.
   */
  private int NFILE = 3000;
  /**
   * Six text columns per listing line; rows are overwritten on each getFlist call and only the
   * first nfile rows are valid.
   */
  private String[][] ftable = new String[NFILE][6];
  private int ntask;
  private int NTASK = 64;
  /**
   * Seven columns per task line, filled the same way by getTaskTable up to NTASK rows.
   */
  private String[][] ttable = new String[NTASK][7];

  /**
   * Stdout of the most recent script started by go, pmset, util or util2; each start replaces it,
   * so getMessage only ever reads the latest one.
   */
  private DataInputStream inst;
  /**
   * Set by go from the task id and read, then deleted, by getParameters.
   */
  private String paramfile;
  private String dir;
  private String account;
  private String project;
  private String passwd;
  /**
   * Starting size of the getParameters array, which doubles whenever it fills.
   */
  private int MAXPARAM = 512;

  private String tasksh;
  private String pmsetsh;
  private String utilsh;
  private String nslssh;
  private String util2sh;
  private String nspssh;
  private String ntasksh;

  /**
   * Name returned by util.sh in openFile and passed to dd by getFileRecord.
   */
  private String infname;
  private String outfname;
  private String tmpfile;
  /**
   * Byte offset of the next record to read; reset to 0 by openFile and advanced by reclen on each
   * getFileRecord.
   */
  private int inp;
  private int outp;

  // コンストラクタ
  public NsTaskSv() {}

  // check
  // 引数　(String) dir; アカウント情報(ILE ライブラリ名)
  //　　　 (String) account; ユーザ名
  //　　　 (String) project; プロジェクト名
  //　　　 (String) passwd; パスワード
  // 戻り値 (int) ok; 1
  public int check(String dir, String account, String project, String passwd) {
    this.dir = dir;
    this.account = account;
    this.project = project;
    this.passwd  = passwd;

    // user.dir の1つ上のディレクトリにある rexe を basedir とする

    String classdir;
    // Replaces the last path element with rexe, e.g. /home/u/classes becomes /home/u/rexe; if the
    // only separator is at index 0, as in /app, ind is 0 and the path is kept as it is.
    classdir = System.getProperty("user.dir", ".");

    String fsysdir;
    fsysdir = System.getProperty("file.separator");
    int ind;
    ind = classdir.lastIndexOf(fsysdir);
    if (ind > 0) {
      classdir = classdir.substring(0, ind) + fsysdir + "rexe";
    }

    // 各シェルスクリプト
    tasksh = classdir + fsysdir + "task.sh";
    pmsetsh = classdir + fsysdir + "pmset.sh";
    utilsh = classdir + fsysdir + "util.sh";
    util2sh = classdir + fsysdir + "util2.sh";
    nslssh = classdir + fsysdir + "nsls.sh";
    nspssh = classdir + fsysdir + "nsps.sh";
    ntasksh = classdir + fsysdir + "ntask.sh";

    // Always returns 1; nothing in check can fail.
    ok = 1;
    return ok;
  }

  // go
  // 引数　(String) taskuri; リモートメソッド
  //　　　 (String) param; リモートメソッドに投入のパラメータ
  //　　　 (String) HELPver; リモートメソッドの HELP にあるバージョン情報
  //　　　 (String) fname; スペクトルウィンドウのファイル名の項目名
  //　　　 (String) fclass; スペクトルウィンドウのクラスの項目名
  //　　　 (String) hostname; クライアントのマシン名
  // 戻り値 (int) taskid; リモートメソッドのオブジェクトタスクName No.
  //             負の数は異常終了を表す
  public int go(String taskuri, String param,
		String HELPver,
		String fname, String fclass,
		String hostname) {
    String[] command;
    int taskid;

    // -1 means check was never called; -2 below is kept for help file problems.
    if (ok < 1)  return -1;

    // 各リモートメソッドの HELP ファイルを検索する
    try {
      String classdir;
      classdir = System.getProperty("user.dir", ".");

      String fsysdir;
      fsysdir = System.getProperty("file.separator");
      int ind;
      ind = classdir.lastIndexOf(fsysdir);
      if (ind > 0) {
        classdir = classdir.substring(0, ind) + fsysdir + "rexe";
      }

      // The name is trimmed for the path, but the untrimmed taskuri must appear in the first line.
      FileReader fr = new FileReader(classdir + fsysdir + taskuri.trim() + ".HLP");
      BufferedReader br = new BufferedReader(fr);
      String input = br.readLine();
      fr.close();

      if (input == null || input.indexOf(taskuri) < 0) return -2;  // 空または名前が違う

      // The version is the four characters after "VER=", e.g. "VER=v002" gives "v002"; with no
      // marker the version is taken as v001, and any mismatch with HELPver refuses the task.
      int iver = input.indexOf("VER=");
      String hVersion;
      if(iver < 0) {
        hVersion = "v001";  // 既定値
      } else {
        hVersion = input.substring(iver+4,iver+8);
      }
      if(!hVersion.equals(HELPver)) return -2;
      // バージョンが一致しないときはできない
    } catch (IOException ex) {
      return -2;
    }

    // 空いている Task No. を求める.
    try {
      // ntask.sh must print the free task number as a decimal on its first line; a missing line
      // makes parseInt fail, which is caught and returns -1.
      command = new String[]{"/bin/sh", ntasksh};
      Process process;
      process = Runtime.getRuntime().exec(command);
      DataInputStream in;
      in = new DataInputStream(process.getInputStream());

      String line;
      try {
        line = in.readLine();
      } catch (IOException e) {
        return -1;
      }
      taskid = Integer.parseInt(line);
    } catch (IOException | NumberFormatException e) {
      return -1;
    }

    // Task No. から テンポラリファイル名を作る
    String fsysdir;
    fsysdir = System.getProperty("file.separator");
    // One file per task number, e.g. task 3 on Unix gives /tmp/prm3, so tasks with different
    // numbers do not share a file.
    paramfile = fsysdir + "tmp" + fsysdir + "prm" + taskid;

    try {
      // パラメータファイルを作成する (UTF-8)
      try {
        FileOutputStream out = new FileOutputStream(paramfile);
        // Written as UTF-8, the same charset getParameters reads with.
        out.write(param.getBytes(StandardCharsets.UTF_8));
        out.close();
      } catch (IOException e) {
        // Clears inst so getMessage returns null instead of reading output from an earlier script.
        inst = null;
        return -1;
      }
      // The ""+ prefix turns a null into the text "null", so every argument is a non-null string
      // in a fixed order.
      command = new String[]{"/bin/sh", tasksh, ""+account, ""+this.dir,
	taskuri, paramfile, ""+taskid, ""+fname, ""+fclass,
	""+hostname};
      // The process is not waited for; go returns the task number as soon as it starts, and its
      // output is read later through getMessage.
      Process p2 = Runtime.getRuntime().exec(command);
      inst = new DataInputStream(p2.getInputStream());

    } catch (IOException e) {
      return -1;
    }
    return taskid;
  }

  // getMessage
  // 引数 なし
  // 戻り値 (String)
  //　　　　行単位のメッセージ
  //　　　　complete 時とメッセージ送信完了時は null を返す
  public String getMessage() {
    // Returns null both before check and when no script has been started, the same value as end of
    // output.
    if (ok < 1)  return null;
    // 1 行読み込む
    if(inst != null) {
      String line;
      try{
	line = inst.readLine();
        if (line == null) return null;
      } catch (IOException e) {
	return null;
      }
      // A trimmed line equal to "TEXT BLOCK START" begins a block whose lines are joined with
      // newlines up to "TEXT BLOCK END", e.g. START, a, b, END gives "a\nb"; an empty block
      // returns null, and if output ends inside the block the lines gathered so far are returned.
      if(line.trim().compareTo("TEXT BLOCK START") == 0){
	String bline=null;
	while(true) {
	  try{
	    line = inst.readLine();
	    if (line == null) return bline;
	  } catch (IOException e) {
	    return null;
	  }
	  if(line.trim().compareTo("TEXT BLOCK END") == 0){
	    return bline;
	  }
	  if(bline == null) {
	    bline = line;
	  } else {
	    bline += ("\n" + line);
	  }
	}
      } else {
	return line;
      }
    } else return null;
  }
  // getParameters
  // 引数 なし
  // 戻り値 (String[]) パラメータファイルの各行
  //　　　　読み込み失敗時は null を返す
  public String[] getParameters() {
    // Doubling keeps every line, e.g. the 513th line grows the array to 1024; unused trailing
    // slots stay null, so the length is not the line count.
    String[] parms = new String[MAXPARAM];
    String line;

    if (ok < 1) return null;
    try {
      int i;
      i = 0;
      FileReader fr;
      fr = new FileReader(paramfile, StandardCharsets.UTF_8);
      BufferedReader br;
      br= new BufferedReader(fr);
      if(fr == null) return null;
      while ((line = br.readLine()) != null) {
        if (i == parms.length) parms = Arrays.copyOf(parms, 2 * i);
        parms[i++] = line;
      }
      fr.close();
    } catch (IOException ex) {
      parms = null;
    }
    // delete parameter file
    try {
      // The file is removed whether or not the read succeeded; the rm process is not waited for,
      // and a failure to start it is ignored.
      Runtime.getRuntime().exec("/bin/rm "+paramfile);
    } catch (IOException ex) {
      // failure to delete is ignored
    }
    return parms;
  }
  // PMSET
  // 引数
  //       表示コード
  //       ファイル名
  //       クラス     --- 空のときは X を渡す
  //       座標系
  //       投影法
  //       ファイルのパラメータ
  // 戻り値 (int)
  //       -1         --- 実行失敗
  //       上記以外   --- taskid
  // 備考
  //       pmset.sh を実行する
  public int pmset(int mode, String fname, String fclass,
		   int axis,int pjm, String fparam) {
    String[] command;

    int taskid;

    if (ok < 1)  return -1;

    // 空いている Task No. を求める.
    try {
      // Same free task number lookup as go, with the same -1 on any failure.
      command=new String[]{"/bin/sh", ntasksh};
      Process process;
      process = Runtime.getRuntime().exec(command);
      DataInputStream in;
      in = new DataInputStream(process.getInputStream());

      String line;
      try {
        line = in.readLine();
      } catch (IOException e) {
        return -1;
      }
      taskid = Integer.parseInt(line);
    } catch (IOException | NumberFormatException e) {
      return -1;
    }
    // クラスが空のときは X を設定する。
    if(fclass == null) {fclass = "X";}
    else if(fclass.length() == 0){fclass = "X";}
    try {
      // The int arguments are passed as decimal text; the mode is fixed to follow dir and come
      // before the task number.
      command=new String[]{"/bin/sh", pmsetsh, ""+account, ""+dir, ""+mode,
	""+taskid, fname, fclass, ""+axis, ""+pjm, ""+fparam};
      Process p2 = Runtime.getRuntime().exec(command);
      inst = new DataInputStream(p2.getInputStream());
    } catch (IOException e) {
      return -1;
    }
    return taskid;
  }

  // UTIL use for WORK
  // 引数
  //       Work file Name
  //       return value
  // 戻り値
  //       なし
  // 備考
  //       util.sh を実行する
  public void util(String validwork, String rvalue) {
    String[] command;

    if(ok < 1)  return ;

    try {
      // rvalue の語は空白で区切られた別々の引数
      command=withWords(new String[]{"/bin/sh", utilsh, ""+account, ""+dir, validwork,
	"0"}, rvalue);
      Process p;
      p =  Runtime.getRuntime().exec(command);
      // If exec fails the exception is ignored and inst keeps the previous script's output.
      inst = new DataInputStream(p.getInputStream());
    } catch (IOException e) {
    }
    return ;
  }

  // 固定の引数 head の後に words の空白で区切られた語を別々の引数として並べる
  private static String[] withWords(String[] head, String words) {
    // Splitting the trimmed text on runs of whitespace, head {a, b} with " x  y " gives {a, b, x,
    // y}; blank text yields one empty string, so one empty argument is appended.
    String[] rv = words.trim().split("\\s+");
    String[] all = Arrays.copyOf(head, head.length+rv.length);
    System.arraycopy(rv, 0, all, head.length, rv.length);
    return all;
  }

  // UTIL2
  // 引数
  //       parm1: コマンドとして Execute
  //       return value
  // 戻り値
  //       なし
  // 備考
  //       util2.sh を実行する (Execute shell command)
  public void util2(String command, String rvalue) {
    String[] commandx;

    if(ok < 1)  return ;

    try {
      // command と rvalue の語は空白で区切られた別々の引数
      commandx=withWords(new String[]{"/bin/sh", util2sh, ""+account}, command+" "+rvalue);
      Process p;
      p =  Runtime.getRuntime().exec(commandx);
      inst = new DataInputStream(p.getInputStream());
    } catch (IOException e) {
    }
    return ;
  }

  // get Help file
  // 引数 (String) taskuri リモートメソッドMain URI
  // 戻り値 HELP ファイルの内容
  public String getHLPFile(String taskuri) {
    String line;
    String nl = "\n";

    try {
      String classdir;
      classdir = System.getProperty("user.dir", ".");

      String fsysdir;
      fsysdir = System.getProperty("file.separator");
      int ind;
      ind = classdir.lastIndexOf(fsysdir);
      if (ind > 0) {
        classdir = classdir.substring(0, ind) + fsysdir + "rexe";
      }

      // Unlike go, the name is not trimmed here.
      FileReader fr = new FileReader(classdir + fsysdir + taskuri + ".HLP");
      BufferedReader br = new BufferedReader(fr);
      String text = "";
      line = br.readLine();
      // A wrong first line yields a fixed message, not null; null is returned only on an I/O
      // error.
      if (line != null && line.indexOf(taskuri) >= 0) {
        // 区切り線 "------" の1つ目と2つ目の間だけを取り出す
        int invisible = 1;
        while ((line = br.readLine()) != null) {
          if(line.length() >= 6 && line.substring(0,6).equals("------")) {
            invisible--;
            continue;
          } else if(invisible > 0) {
            continue;
          } else if(invisible < 0) {
            break;
          }
          text = text + line + nl;
        }
      } else {
        text = "This file isn't help file of "+taskuri;
      }
      fr.close();
      return text;
    } catch (IOException ex) {
      return null;
    }
  }

  public String[][] getFlist() {
    String[] command;

    if (ok < 1) return null;

    try {
      command = new String[]{"/bin/sh", nslssh, ""+account, ""+dir};
      Process p;
      p = Runtime.getRuntime().exec(command);
      DataInputStream in;
      in = new DataInputStream(p.getInputStream());
      String line;
      int pos0, pos1, pos2;

      // Restarts at row 0 on each call, overwriting earlier rows.
      nfile = 0;
      while((line = in.readLine()) != null) {
        // Lines past NFILE are dropped and the rest of the output is left unread.
        if(nfile >= NFILE) break;

        // pos0 lands on the fourth space; pos1 is three characters before the first "/" after it,
        // and pos2 is the second space at or after pos1+1.
        pos0 = line.indexOf(" ");
        pos0 = line.indexOf(" ", pos0+1);
        pos0 = line.indexOf(" ", pos0+1);
        pos0 = line.indexOf(" ", pos0+1);
        pos1 = line.indexOf("/", pos0+1)-3;
        pos2 = line.indexOf(" ", line.indexOf(" ", pos1+1) + 1);

	// 以降は固定幅の欄
	pos1 = line.indexOf(" ", pos2+1);
	// From the next space the columns have fixed widths with one character skipped between them:
	// if that space is at 50, column 0 is 51–58, column 1 is 60–71, column 2 is 73–74 and column 3
	// runs from 76 to the end.
	pos2 = pos1+9;
	ftable[nfile][0] = line.substring(pos1+1,pos2);
	pos1 = pos2+13;
	ftable[nfile][1] = line.substring(pos2+1,pos1);
	pos2 = pos1+3;
	ftable[nfile][2] = line.substring(pos1+1,pos2);
	ftable[nfile][3] = line.substring(pos2+1,line.length());

        // pos1 and pos2 were reused for the fixed columns, so the slash-based positions are
        // recomputed: column 4 starts two characters before the slash, and column 5 runs from
        // after the fourth space to one character before it.
        pos1 = line.indexOf("/", pos0+1)-3;
        pos2 = line.indexOf(" ", line.indexOf(" ", pos1+1) + 1);
	ftable[nfile][4] = line.substring(pos1+1, pos2);
	ftable[nfile][5] = line.substring(pos0+1,pos1);
        nfile++;
      }
    } catch (IOException e) {
    }
    // Returns exactly nfile rows, possibly none; an I/O error part way through keeps the rows
    // parsed so far.
    String[][] result = new String[nfile][6];
    for(int i = 0; i < nfile; i++) {
      result[i][0] = ftable[i][0];
      result[i][1] = ftable[i][1];
      result[i][2] = ftable[i][2];
      result[i][3] = ftable[i][3];
      result[i][4] = ftable[i][4];
      result[i][5] = ftable[i][5];
    }
    return result;
  }

  public String[][] getTaskTable() {
    String[] command;

    if (ok < 1)  return null;

    try {
      // nsps.sh takes no account arguments.
      command = new String[]{"/bin/sh", nspssh};
      Process p;
      p = Runtime.getRuntime().exec(command);
      DataInputStream in;
      in = new DataInputStream(p.getInputStream());
      String line;
      int pos1, pos2;

      ntask = 0;
      while((line = in.readLine()) != null) {
        if(ntask >= NTASK) break;

        // 空白区切りの 7 欄
        pos1 = 0;
        pos2 = line.indexOf(" ");
        ttable[ntask][0] = line.substring(pos1,pos2);
        pos1 = pos2;
        pos2 = line.indexOf(" ",pos1+1);
        ttable[ntask][1] = line.substring(pos1+1,pos2);
        pos1 = pos2;
        pos2 = line.indexOf(" ",pos1+1);
        ttable[ntask][2] = line.substring(pos1+1,pos2);
        pos1 = pos2;
        pos2 = line.indexOf(" ",pos1+1);
	ttable[ntask][3] = line.substring(pos1+1,pos2);
        pos1 = pos2;
        pos2 = line.indexOf(" ",pos1+1);
	ttable[ntask][4] = line.substring(pos1+1,pos2);
        pos1 = pos2;
        pos2 = line.indexOf(" ",pos1+1);
	ttable[ntask][5] = line.substring(pos1+1,pos2);
        pos1 = pos2;
	ttable[ntask][6] = line.substring(pos1+1,line.length());
        ntask++;
      }
    } catch (IOException e) {
    }
    String[][] result = new String[ntask][7];
    for(int i = 0; i < ntask; i++) {
      result[i][0] = ttable[i][0];
      result[i][1] = ttable[i][1];
      result[i][2] = ttable[i][2];
      result[i][3] = ttable[i][3];
      result[i][4] = ttable[i][4];
      result[i][5] = ttable[i][5];
      result[i][6] = ttable[i][6];
    }
    return result;
  }

  public int openFile(String name, String fileclass, String seq,
		      String type) {
    String cmd_str[], fname;
    int    DEF_INT = -1;
    try {
      // 固定幅の欄の空白は取り除く
      cmd_str = new String[]{"/bin/sh", utilsh,
      ""+account, ""+dir, "ATTFIL", "1",
      name.trim(), fileclass.trim(), seq.trim(), type.trim()};
      Process p;
      p = Runtime.getRuntime().exec(cmd_str);
      if (p == null) return DEF_INT;
      DataInputStream in;
      in = new DataInputStream(p.getInputStream());
      try {
        fname = in.readLine();
        if(fname == null) return DEF_INT;
        fname = fname.trim();
        // The trimmed first reply line is the file name; an empty reply or one starting with "0"
        // means failure and returns -1.
        if(fname.length() == 0 || fname.substring(0,1).compareTo("0")==0) {
          return DEF_INT;
        }
      } catch (IOException e) {
        return DEF_INT;
      }
    } catch (IOException e) {
      return DEF_INT;
    }
    // Reset so the first getFileRecord reads record 0.
    this.infname = fname;
    inp = 0;
    return 0;
  }

  public byte[] getFileRecord(int reclen) {
    byte[] result = new byte[reclen];
    try {
      // dd seeks in blocks of reclen, so reclen 80 with inp 160 reads record 2; offsets assume one
      // record length per file, as after one 80-byte record a 100-byte call gets seek 0.
      String cmd_str[] = {"/bin/sh", util2sh,
      ""+account,
      "/bin/dd", "bs="+reclen,
      "iseek="+(inp/reclen),
      "if="+infname,
      "count=1"};
      // Advanced before the process starts, so a failed read still moves on to the next record.
      inp += reclen;
      Process p;
      p = Runtime.getRuntime().exec(cmd_str);
      if (p == null) return null;
      DataInputStream in;
      in = new DataInputStream(p.getInputStream());
      int len = 0;
      // Reads until reclen bytes arrive, since one read can return fewer; output ending early
      // returns null, so a short last record yields no partial array.
      while(len < reclen) {
	int l = in.read(result, len, reclen - len);
	if(l <= 0) { return null; }
        len += l;
      }
      return result;
    } catch (IOException e) {
      return null;
    }
  }

  /**
   * Nothing stays open between reads, since each getFileRecord starts and reads its own process.
   */
  public void closeFile() {
  }

  public int openFile2(String outfname) {
    int DEF_INT = -1;
    int putno;
    try {
      String cmd_str[] = {"/bin/sh", util2sh,
      ""+account,
      "makefile.sh", outfname};
      Process p;
      p = Runtime.getRuntime().exec(cmd_str);
      if (p == null) return DEF_INT;
      DataInputStream in;
      in = new DataInputStream(p.getInputStream());
      String number = in.readLine();
      if(number == null) return DEF_INT;
      // makefile.sh must print an integer on its first line; the sign of that number picks the
      // return value below.
      putno = Integer.parseInt(number);
    } catch (IOException e) {
      return DEF_INT;
    }
    this.outfname = outfname;
    // The absolute value is used, so -7 and 7 both give /tmp/put7.
    tmpfile = "/tmp/put"+Math.abs(putno);
    outp = 0;
    // Positive gives 0, negative 1 and zero -1; outfname and tmpfile are stored in all three
    // cases.
    return putno > 0 ? 0 : putno < 0 ? 1 : -1;
  }

  public int putFileRecord(byte[] record) {
    try {
      int ret = 0;
      {
        // Each record overwrites the same temporary file before putfile.sh is run on it.
        FileOutputStream fos = new FileOutputStream(tmpfile);
	fos.write(record);
	fos.close();
      }
      String cmd_str[] = {"/bin/sh", util2sh,
      ""+account,
      "putfile.sh", outfname, tmpfile};
      Process p = Runtime.getRuntime().exec(cmd_str);
      if (p == null) ret = -1;
      // Waiting for the script keeps the file from being deleted before it is read; a non-zero
      // exit gives -2, any exception -3, and the file is deleted on every path.
      if (p.waitFor() != 0) ret = -2;
      (new File(tmpfile)).delete();
      return ret;
    } catch (Exception e) {
      (new File(tmpfile)).delete();
      return -3;
    }
  }

}
