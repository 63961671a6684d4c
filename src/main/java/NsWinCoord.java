/**
 * Converts between a sexagesimal angle string and radians: c2r parses the stored string c, and r2c
 * formats the stored value r. In both, h equal to 1 selects hours, where 12 h is π, and any other
 * value selects degrees, where 180° is π.
 */
class NsWinCoord{

  private String c;
  private double r;
  public NsWinCoord(String cc, double rr){
    c = cc;
    r = rr;
  }

  /**
   * Parses fields right to left, splitting at any character that is neither a digit nor '.': the
   * last field is seconds (may be fractional), then minutes, then hours. For "5h35m12.5s", the
   * trailing 's' is skipped, 'm' closes 12.5, 'h' closes 35 and reaching the start closes 5. A
   * lone number counts as seconds.
   */
  public double c2r(int h){
    int sign;
    int sBegin = 0, sEnd = c.length() - 1;
    int i, base, hours = 0;
    int minutes = 0;
    float seconds = 0;

    if(c.length() < 1){
      return 0;
    }
    for(i = 0; i < c.length() ; i++){
      if(c.charAt(i) <= ' '){
        continue;
      }
      else {
        sBegin = i;
        break;
      }
    }
    // A first non-blank character that is not a sign or digit gives 0, as does an all-blank
    // string.
    if(     c.charAt(sBegin) == '-'){
      sign = -1;
      sBegin++;
    } else if(c.charAt(sBegin) == '+'){
      sign = 1;
      sBegin++;
    } else if(c.charAt(sBegin) <= '9' && c.charAt(sBegin) >= '0'){
      sign = 1;
    } else {
      return 0;
    }
    // skip trailing non-digit characters
    for(i = c.length() - 1; i >= sBegin &&
        (c.charAt(i) < '0' || c.charAt(i) > '9'); i--){}
    sEnd = i;
    base = 2;
    for(i = sEnd; i >= sBegin; i--){
      if((c.charAt(i) < '0' || c.charAt(i) > '9') &&
        c.charAt(i) != '.' || i == sBegin){
        int sPos = i;
        // At the first character the field starts there itself, so sPos moves one place left of
        // it.
        if(i == sBegin){
          sPos--;
        }
        if(sPos == sEnd){
          // A separator right after another one, such as the blank in "5h 35m", ends no field.
          sEnd = i - 1;
          continue;
        }
        if(base == 2){
          seconds = Float.valueOf(c.substring(sPos + 1, sEnd + 1)).floatValue();
        }else if(base == 1){
          minutes = Integer.valueOf(c.substring(sPos + 1, sEnd + 1)).intValue();
        }else if(base == 0){
          hours   = Integer.valueOf(c.substring(sPos + 1, sEnd + 1)).intValue();
        }
        base--;
        sEnd = i - 1;
      }
    }
    // 43200 is the seconds in 12 hours and 648000 the arcseconds in 180 degrees, each equal to π
    // radians.
    if(h == 1){
      return ((hours * 60.0 + minutes) * 60.0 + seconds) * sign / 43200.0 * Math.PI;
    }else {
      return ((hours * 60.0 + minutes) * 60.0 + seconds) * sign / 648000.0 * Math.PI;
    }

  }

  /**
   * Works on the magnitude of r after taking its sign. Each unit is truncated, not rounded, and
   * frs is the tenths of a second, also truncated.
   */
  public String r2c(int h){
    int sign;
    int hs, ms, ss, frs;
    String out;

    if(r > 0){
      sign = 1;
    }else {
      sign = -1;
      r = -r;
    }
    if(h == 1){
      hs = (int)(  (r * 12) / Math.PI );
      ms = (int)( (r * 720) / Math.PI - hs * 60.0 );
      ss = (int)( (r * 43200) / Math.PI - hs * 3600.0 - ms * 60.0 );
      frs = (int)( ((r*43200)/Math.PI - hs*3600.0 - ms*60.0 - ss) * 10);
      if(sign > 0){
        out =  "+" + hs + "h" + ms + "m" + ss + "." + frs + "s";
      }else {
        out =  "-" + hs + "h" + ms + "m" + ss + "." + frs + "s";
      }
    }else {
      hs = (int)( (r * 180) / Math.PI );
      ms = (int)( (r * 10800) / Math.PI - hs * 60.0 );
      ss = (int)( (r * 648000) / Math.PI - hs * 3600.0 - ms * 60.0 );
      frs = (int)( ((r*648000)/Math.PI - hs*3600.0 - ms*60.0 - ss) * 10);
      if(sign > 0){
        out =  "+" + hs + "d" + ms + "m" + ss + "." + frs + "s";
      }else {
        out =  "-" + hs + "d" + ms + "m" + ss + "." + frs + "s";
      }
    }

    return out;

  }


}
