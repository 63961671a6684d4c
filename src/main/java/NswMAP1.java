/**
 * Builds an input form for making a map from spectrum data and checks its grid parameters. The
 * constructor lays out numbered items, each under a key. The numbers line up with the array that
 * checkParameters receives: index i holds the text of item i+1, read after its '='.
 * checkParameters turns the two corners into radians and projects them around their mean position
 * for (RA,DEC) and (l,b). It then fits a grid with one spacing for both axes, centres it on the
 * area, converts back, writes the corners, spacing and counts into the array and passes it to
 * setParameters. It returns -1 when the corners share an x or a y value, otherwise 0.
 */
public class NswMAP1 extends NsWinBaseFrame {
  // コンストラクタ
  public NswMAP1(String ddir, String acc, String proj,
      String pww, String uurl) {
    
    initFrame("MAP1","Make a map", ddir, "v001", acc, proj,
        pww, uurl);
    
    fileList(0,26,"SpData|MapData",1,
          "spname","class",null,"mapname","class2","seq2");
    
    optionButton(16,30);
    
    // ファイル
    TextItem(PANEL,0,0,1,"spectrum file(in) :","spname",STRING,8,"",0.,8.);
    TextItem(PANEL,0,16,2,".","class",STRING,6,"",0.,6.);
    TextItem(PANEL,1,0,3,"map file(out)       :","mapname",STRING,8,"",0.,8.);
    ChTextItem(PANEL,1,16,4,".","class2",STRING,"MAP+,manual",6,0.f,6.f);
    TextItem(PANEL,1,32,5,".","seq2",INTEGER,3,"1",0.,999.);

    // 座標
    PDMenuItem(PANEL,2,0,6,"Coordinate        :","coordinate",INTEGER,
           "(RA,DEC),(l,b),(dRA,dDEC),(dl,db),(dAZ,dEL),(X,Y)","1,2,4,5,6,7");
    // Codes come from the value list above: (RA,DEC) is 1, (l,b) is 2 and (dAZ,dEL) is 6.
    // checkParameters projects only codes 1 and 2 and puts the larger x in blcx for every code but
    // 6.
    TextItem(PANEL,3,5,7,"Bottom left     :","blcx",STRING,16," ",0.,16.);
    TextItem(PANEL,3,25,8,",","blcy",STRING,16," ",0.,16.);
    TextItem(PANEL,4,5,9,"Top right       :","trcx",STRING,16," ",0.,16.);
    TextItem(PANEL,4,25,10,",","trcy",STRING,16," ",0.,16.);
    ChoiceItem(PANEL,5,0,11,"Map grid          :","grid",INTEGER,
	             "Spacing,Number","1,2",1);
    TextItem(PANEL,6,5,12,"Spacing(\")      :","spacingx",FLOAT,10,"10.0",
	           0.,9.0E60);
    TextItem(PANEL,6,22,13,"Number(X,Y) :","numx",INTEGER,4,"0",0.,4096.);

    // Item 14 has no screen position, but it still takes index 13, between numx and numy.
    // checkParameters overwrites it with the x spacing, so both axes share one spacing.
    FixedItem(14,"spacingy",FLOAT,1,"0.0");
    
    TextItem(PANEL,6,33,15,",","numy",INTEGER,4,"0",0.,4096.);

    // Grid function
    PDMenuItem(PANEL,7,0,16,"Gridding mode     :","gmode",INTEGER,
     "Interpolation,Gaussian smoothing,Gaussian(resricted),No interpolation",
       "1,2,4,3");
    TextItem(PANEL,8,5,17,"obs grid / FWHM of Gaussian (\"):","width",FLOAT,4,
      "15.0",0.,9.0E60);
    TextItem(OPTION,1,0,18,"No of min. data (spatial smoothing) :",
      "mindata1",INTEGER,3,"1",0.,99.);

    // 投影，出力
    ChoiceItem(PANEL,9,0,19,"Projection Mode   :","pjmode",INTEGER,
      "cos Dec,arc    ","1,2",1);
    // Menu order and values differ: channel map is 9 and rms noise level is 0.
    PDMenuItem(PANEL,10,0,20,"Output mode       :","omode",INTEGER,
   "integrated intensity,peak temperature,channel map,peak velocity,line width (FWHM),integrated int/peak temp,peak temp (Gaussain),peak velocity (Gaussian),line width FWHM (Gaussian),rms noise level","1,2,9,3,4,5,6,7,8,0");

    // スペクトルスムージング
    ChoiceItem(PANEL,11,0,21,"Sp smoothing mode :","spmode",INTEGER,
         "No ,Binning up","1,2",1);
    ChoiceItem(PANEL,12,5,22,"Unit for width  :","wunit",INTEGER,
      "Ch  ,km/s,kHz ","1,2,3",1);
    TextItem(PANEL,13,5,23,"Smoothing width :","smwidth",FLOAT,4,
       "15.0",0.,9.0E60);
    TextItem(OPTION,2,0,24,"No of min. data (spectral smoothing):",
      "mindata2",INTEGER,3,"1",0.,99.);

    // 範囲
    TextItem(OPTION,4,5,25,"when manual(GHz)  :","mfreq",
             DOUBLE,16,"1500.0",0.,9.0E60);
    ChoiceItem(OPTION,3,0,26,"Reference frequency :","reffreq",INTEGER,
      "from header,manual","1,2",1);
    ChoiceItem(PANEL,14,0,27,"Unit for range    :","runit",INTEGER,"km/s,GHz ",
      "1,2",1);
    TextItem(PANEL,15,0,28,"Sp range (MIN,MAX):","spmin",DOUBLE,16,"0.0",
        -9.0E60,9.0E60);
    TextItem(PANEL,15,25,29,",","spmax",DOUBLE,16,"0.0",-9.0E60,9.0E+60);
    
    // チャンネルマップ
    TextItem(PANEL,16,0,30,"Ch width (ch map) :","chwidth",DOUBLE,16,"0.0",
       -9.0E60,9.0E60);

    ChoiceItem(OPTION,5,0,31,"Integrated intensity mode :","iimode",INTEGER,
          "normal,above 3 sigma only","1,2",1);

    CoordPmapButton(PANEL,2,25,"spname","class",1,
      "blcx","blcy","trcx","trcy","coordinate","pjmode");

    fitPanel();
    setLastParameters();
  }

  // パラメータのチェック
  public int checkParameters(String parameters[]) {
    double blcx,blcy,trcx,trcy,meanx,meany,numy,cenx,ceny,dx;
    double pmlcx,pmlcy,pmtrcx,pmtrcy;
    float  spacing;
    int    numx,coordinate,grid;
    String str,str2;

   // パラメータのチェック

   coordinate = Integer.valueOf(parameters[5].substring(
     parameters[5].indexOf('=')+1)).intValue();

    // x values are parsed with the chosen coordinate code, while both y values always use code 2.
    blcx = (new NsWinCoord(parameters[6].substring(
      parameters[6].indexOf('=')+1),0.0)).c2r(coordinate);
    blcy = (new NsWinCoord(parameters[7].substring(
      parameters[7].indexOf('=')+1),0.0)).c2r(2);
    trcx = (new NsWinCoord(parameters[8].substring(
      parameters[8].indexOf('=')+1),0.0)).c2r(coordinate);
    trcy = (new NsWinCoord(parameters[9].substring(
      parameters[9].indexOf('=')+1),0.0)).c2r(2);

    grid = Integer.valueOf(parameters[10].substring(
      parameters[10].indexOf('=')+1)).intValue();
    spacing = Float.valueOf(parameters[11].substring(
      parameters[11].indexOf('=')+1)).floatValue();
    numx = Integer.valueOf(parameters[12].substring(
      parameters[12].indexOf('=')+1)).intValue();

    // numy= (value is only checked to be an integer)
    Integer.valueOf(parameters[14].substring(
        parameters[14].indexOf('=')+1)).intValue();

    // Arcseconds to radians: 10" becomes 10·π/648000 ≈ 4.85e-5 rad, the unit of the projected
    // corners it is later divided into.
    spacing = spacing*(float)Math.PI/(180.f*60*60);
    
    // A zero width in either axis is rejected before any grid sizing divides by it.
    if ( (trcx == blcx) || (trcy == blcy) ) {
      setMessage("Coordinate parameters are invalid.\n");
      return -1;
    }

    // Each corner is shifted by at most one turn, so a value just past ±π lands in [-π, π] before
    // the mean is taken.
    if ( blcx > Math.PI ) blcx = blcx - 2.0*Math.PI;
    if ( blcx < -Math.PI ) blcx = blcx + 2.0*Math.PI;
    if ( blcy > Math.PI ) blcy = blcy - 2.0*Math.PI;
    if ( blcy < -Math.PI ) blcy = blcy + 2.0*Math.PI;
    if ( trcx > Math.PI ) trcx = trcx - 2.0*Math.PI;
    if ( trcx < -Math.PI ) trcx = trcx + 2.0*Math.PI;
    if ( trcy > Math.PI ) trcy = trcy - 2.0*Math.PI;
    if ( trcy < -Math.PI ) trcy = trcy + 2.0*Math.PI;

    // The mean longitude is taken on the circle, so an area across +-pi (12h in RA) is centred there.
    meanx = blcx+Math.IEEEremainder(trcx-blcx,2.0*Math.PI)/2.0;
    // For meanx above, blcx 170° and trcx −170° give a remainder of 20° for the −340° difference,
    // so meanx is 180° rather than the 0° a plain average would give.
    meany = (blcy+trcy)/2.0;

    if ( (coordinate == 1) || (coordinate == 2)) {
      // (RA,DEC), (l,b): project around the mean position
      dx = blcx - meanx;
      if ( dx > Math.PI ) dx = dx - 2.0*Math.PI;
      if ( dx < -Math.PI ) dx = dx + 2.0*Math.PI;
      // x offsets are scaled by the corner's own latitude through 2·asin(cos(lat)·sin(dx/2)), so
      // 1° of longitude at latitude 60° maps to about 0.5°.
      pmlcx = 2.0*Math.asin(Math.cos(blcy)*Math.sin(dx/2.0));
      pmlcy = blcy - meany;
      dx = trcx - meanx;
      if ( dx > Math.PI ) dx = dx - 2.0*Math.PI;
      if ( dx < -Math.PI ) dx = dx + 2.0*Math.PI;
      pmtrcx = 2.0*Math.asin(Math.cos(trcy)*Math.sin(dx/2.0));
      pmtrcy = trcy - meany;
    } else {
      // offset coordinates are used as they are
      pmlcx = blcx;
      pmlcy = blcy;
      pmtrcx = trcx;
      pmtrcy = trcy;
    }

    if ( grid == 1 || numx < 2 ) {
      // The point count rounds extent/spacing and adds one. A 100" side with 10" spacing gives
      // 10+1.5 = 11.5, truncated to 11 points. The numx input is ignored in this mode, and a numx
      // below 2 (0 by default) in Number mode gets its count from the spacing in the same way.
      numx = (int)(Math.abs(pmtrcx-pmlcx)/spacing+1.5);
      numy = (int)(Math.abs(pmtrcy-pmlcy)/spacing+1.5);
    } else {
      // Number mode takes the spacing from the x extent: 100" with numx 6 gives 20". numy is then
      // fitted to that same spacing, so the y extent is rounded rather than kept.
      spacing = (float)(Math.abs(pmtrcx-pmlcx)/(numx-1));
      numy = (int)(Math.abs(pmtrcy-pmlcy)/spacing+1.5);
    }

    // center of the area on the projected plane
    cenx = (pmlcx+pmtrcx)/2.0;
    ceny = (pmlcy+pmtrcy)/2.0;

    // take care of orientation:
    // x increases to the left except for (dAZ,dEL)
    if ( coordinate == 6 ) {
      blcx = cenx-(numx-1)/2.0*spacing;
      trcx = cenx+(numx-1)/2.0*spacing;
    } else {
     // For other codes blcx gets the larger x: centre 0 with 11 points at 10" gives blcx +50" and
     // trcx −50".
     blcx = cenx+(numx-1)/2.0*spacing;
     trcx = cenx-(numx-1)/2.0*spacing;
    }
    // The grid is rebuilt symmetrically about the centre, so a rounded count moves the edges: 104"
    // at 10" gives 11 points spanning 100", each side pulled in by 2".
    blcy = ceny-(numy-1)/2.0*spacing;
    trcy = ceny+(numy-1)/2.0*spacing;

    // Convert back from pm to RA,DEC / l,b
    if ( (coordinate == 1) || (coordinate == 2) ) {
      //中央座標値の再計算 
      blcy = meany+blcy;
      // Inverse of the forward projection, using each corner's new latitude; a negative result
      // gets one turn added.
      blcx = 2.0*Math.asin(Math.sin(blcx/2.0)/Math.cos(blcy))+meanx;
      if ( blcx < 0.0 ) blcx = blcx + 2.0*Math.PI;
      trcy = meany+trcy;
      trcx = 2.0*Math.asin(Math.sin(trcx/2.0)/Math.cos(trcy))+meanx;
      if ( trcx < 0.0 ) trcx = trcx + 2.0*Math.PI;
    }

    //ＲＩＳＴ文字列へ
    str = (new NsWinCoord("",blcx)).r2c(coordinate);
    str2 = (new NsWinCoord("",trcx)).r2c(coordinate);
    parameters[6] = "blcx(c16,7)="+str;
    parameters[8] = "trcx(c16,9)="+str2;
    str = (new NsWinCoord("",blcy)).r2c(2);
    str2 = (new NsWinCoord("",trcy)).r2c(2);
    parameters[7] = "blcy(c16,8)="+str;
    parameters[9] = "trcy(c16,10)="+str2;

    // Back to arcseconds in float, so the written spacing may differ from the input in its last
    // digits.
    spacing = (float)(spacing*180*60*60/Math.PI);
    parameters[11] = "spacingx(float,12)="+spacing;
    parameters[12] = "numx(int,13)="+numx;
    // spacingy always gets the x spacing.
    parameters[13] = "spacingy(float,14)="+spacing;
    // numy is a double holding a whole count; the cast writes it without a decimal part.
    parameters[14] = "numy(int,15)="+(int)numy;

    setParameters(parameters);

    // ＲＩＳＴウィンドウへのメッセージ
    setMessage("BLC =>("+new NsWinCoord("",blcx).r2c(coordinate)+","+
               new NsWinCoord("",blcy).r2c(2)+")\n");
    setMessage("TRC =>("+new NsWinCoord("",trcx).r2c(coordinate)+","+
               new NsWinCoord("",trcy).r2c(2)+")\n");
    setMessage("Number of grids => ("+numx+","+(int)numy+")\n");
    if ( grid == 2 ) {
      // Spacing is echoed only in Number mode, where it was derived unless numx was below 2.
      setMessage("Spacing => ("+spacing+")\n");
    }
    return(0);
  }

  // MAIN
  public static void main( String args[] ) {
    
    String path = null;
    
    // With no argument the data directory is the current one; the other constructor arguments stay
    // null.
    if (args.length == 0) {
      path = "./";
    } else {
      path = args[0];
    }

    NswMAP1 swin = new NswMAP1(path, null, null, null, null);

    swin.fitFrame(100, 50);
  }
}
//////////////////////   END OF NswMAP1.java ////////////////////////////
