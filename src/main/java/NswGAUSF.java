/**
 * Parameter window for Gaussian fitting, built from the NsWinParameters item calls.
 */
public class NswGAUSF extends NsWinBaseFrame {
  
  // Constructor
  public NswGAUSF(String ddir, String acc, String proj, String pww, String uurl) {
    // initialization of frame
    initFrame("GAUSF", "Gaussian fitting", ddir, "v001", acc, proj, pww, uurl);
    
    // File-name selection (from screen)
    fileList(0,30,"SpData",1,"spname","class",null,null,null,null);
    
    // Option button for customizing spectral plot window
    optionButton(8,32);
    
    // Basic menu
    // spectral file name entry
    TextItem(PANEL,0,0,1,"spectrum file(in) :","spname",STRING,8,"",0,8);
    // The fourth arguments run 1 to 14 in the basic and option items.
    TextItem(PANEL,0,15,2,".","class",STRING,6,"",0,6);

    // X-axis unit
    ChoiceItem(PANEL,1,0,3,"X-axis unit       :","xunit_autottt",INTEGER,
               "ch  ,km/s,GHz ","1,3,2",1);
    // rest frequency
    ChoiceItem(OPTION,1,0,4,"rest frequency    :","rfreqmode_autottt",INTEGER,
               "from header,manual","1,2",1);
    TextItem(OPTION,2,0,5,"  if manual (GHz) :","rfreq_autottt",FLOAT,10,
             "0.0",-9.999999999E08,9.9999999999E09);
    // X-axis range type
    ChoiceItem(PANEL,2,0,6,"X-axis range      :","xrange_autottt",INTEGER,
               "all range,manual  ","1,2",1);
    // X-axis range entry
    TextItem(PANEL,3,5,7,"manual range :    MIN=","xmin_autottt",FLOAT,10,
             "0",-9999,9999);
    TextItem(PANEL,3,26,8,"MAX=","xmax_autottt",FLOAT,10,
	     "0",-9999,9999);

    // Y-axis unit
    ChoiceItem(OPTION,3,0,9,"Y-axis unit       :","yunit_autottt",INTEGER,
               "Ta*(K),Tr*(K),Tr(K) ,Tmb(K),S(JY) ","1,2,3,4,5",1);
    // Y-axis range type
    ChoiceItem(PANEL,4,0,10,"Y-axis range      :","yrange_autottt",INTEGER,
               "auto ,manual,fixed-span","1,2,3",1);
    // Y-axis range entry
    TextItem(PANEL,5,5,11,"manual range :    MIN=","ymin",FLOAT,10,"0",-9999,9999);
    TextItem(PANEL,5,26,12,"MAX=","ymax",FLOAT,10,"0",-9999,9999);
    // fixed span value
    TextItem(PANEL,6,10,13,"fixed span value     :","fspan_autottt",FLOAT,10,"0",-9999,9999);
    // execution mode
    ChoiceItem(PANEL,7,0,14,"execution mode    :","mode",INTEGER,"interactive,batch",
	       "2,1",2);
    

    // Optional menu
    LabelItem(OPTION,4,0,"(component #)");
    LabelItem(OPTION,4,12,"(fitting part)");
    LabelItem(OPTION,4,28,"(peak)");
    LabelItem(OPTION,4,40,"(x of peak)");
    LabelItem(OPTION,4,52,"(FWHM)");    
    for (int i=1; i<6; i++) {
      String num = "" + i;
      LabelItem(OPTION,4+i,3,num);
      String fmin = "fitmin" + i;
      // Per component, rows 5 to 9 hold five values numbered 10+i*5 onward, right after the 14
      // items above. i=1 gives 15 to 19, and i=5 gives 35 to 39.
      TextItem(OPTION,4+i,8,10+i*5,"",fmin,FLOAT,7,"0",-999999,999999);
      String fmax = "fitmax" + i;
      TextItem(OPTION,4+i,16,10+i*5+1,"-",fmax,FLOAT,7,"0",-999999,999999);
      String peak = "peak" + i;
      TextItem(OPTION,4+i,26,10+i*5+2,"",peak,FLOAT,11,"0",-999999,999999);
      String xofpeak = "xofpeak" + i;
      TextItem(OPTION,4+i,38,10+i*5+3,"",xofpeak,FLOAT,11,"0",-999999,999999);
      String fwhm = "fwhm" + i;
      TextItem(OPTION,4+i,50,10+i*5+4,"",fwhm,FLOAT,11,"0",-999999,999999);
    }

    // spectral plot window
    spWindow("spname","class");

    // fitting panel
    fitPanel();

    // ***** Do Not Delete the Next Line *********
    setLastParameters();
    // *******************************************
  }

  
  /*********************/
  /* MAIN module       */
  /*********************/
  public static void main(String[] args) {
    String ddir;
    // Without an argument, the current directory is the default directory.
    if (args.length == 0)
      ddir = "./";
    else
      ddir = args[0];
    
    // Account, project, password and URL are left null.
    NswGAUSF gausf = new NswGAUSF(ddir, null, null, null, null);
    // initialsize display window
    gausf.fitFrame(100, 50);
  }
}
