/*
 * Static helpers for string normalisation, random token generation, file-name splitting and date
 * formatting; each date helper builds a new SimpleDateFormat per call and falls back to the
 * patterns in Constants.
 */
package net.selmetec.android.appcms.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class JUtil {
	/**
	 * Treats null and the literal text "null" alike and returns an empty string for both; any
	 * other input comes back trimmed.
	 */
	public static String nvl(String st) {
		return (st != null && !st.equals("null")) ? st.trim() : "";
	}
	
	public static String nvl(String st, String ifNull) {
		return (st != null && !st.equals("null")) ? st.trim() : ifNull;
	}
	
	public static boolean isEmpty(String st) {
		// Does not trim, so a string of spaces counts as non-empty.
		return st == null || st.length() == 0 || st.equals("null");
	}
	
	public static String getRandomStr(int len) {
		StringBuilder sb = new StringBuilder();
		Random r = new Random();   
		// There are 64 possible symbols, and each position is an independent uniform pick; a len
		// of zero or less yields an empty string.
		String[] tmpChar = "A,B,C,D,E,F,G,H,I,J,K,L,M,N,O,P,Q,R,S,T,U,V,W,X,Y,Z,a,b,c,d,e,f,g,h,i,j,k,l,m,n,o,p,q,r,s,t,u,v,w,x,y,z,0,1,2,3,4,5,6,7,8,9,-,_".split(",");
		
		for(int i=0;i<len;i++) {
			sb.append(tmpChar[r.nextInt(tmpChar.length)]);
		}
		
		return sb.toString();
	}
	
	public static String[] splitFileName(String fullFileName) {
		String s = nvl(fullFileName);
		String[] fileName = new String[]{"", ""};
		// These are the cases with no usable extension: fewer than three characters, no dot, a
		// leading dot or a trailing dot. The whole name then goes into the first slot and the
		// extension stays empty.
		if(s.length() < 3 || s.split("\\.").length < 2 || s.indexOf(".") == 0 || s.lastIndexOf(".") == s.length() - 1) {
			// too short or no usable extension
			fileName[0] = s;
		} else {
			fileName = s.split("\\.");
			
			// Rejoins every part but the last into the base name. For "a.b.c" the split gives [a,
			// b, c], and the single pass makes slot 0 "a.b" and slot 1 "c". With only two parts
			// the loop never runs, and slot 1 already holds the extension.
			for(int i=2,p=1;i<fileName.length;i++,p++) {
				fileName[0] += "." + fileName[p];
				
				if(i == fileName.length - 1) {
					fileName[1] = fileName[fileName.length - 1];
				}
			}
			fileName = new String[]{fileName[0], fileName[1]};
		}
		return fileName;
	}
	
	public static String getFormattedDate(Calendar cal) {
    	SimpleDateFormat formatter = new SimpleDateFormat(Constants.FORMAT_OF_DATE_TIME);
    	return formatter.format(cal.getTime());
    }
	
	public static String getFormattedDate(Date date) {
		SimpleDateFormat formatter = new SimpleDateFormat(Constants.FORMAT_OF_DATE_TIME);
    	return formatter.format(date);
    }
	
	public static String getFormattedDate(Calendar cal, String format) {
		SimpleDateFormat formatter = new SimpleDateFormat(format);
    	return formatter.format(cal.getTime());
	}

	public static String getFormattedDate(Date date, String format) {
		SimpleDateFormat formatter = new SimpleDateFormat(format);
    	return formatter.format(date);
	}

	public static String getFormattedDate(String strDate, String beforeFormat, String afterFormat) {
		SimpleDateFormat formatter = new SimpleDateFormat(afterFormat);
		Date date = null;
		try {
			// A parse failure is printed and turns into an empty result rather than an exception.
			date = new SimpleDateFormat(beforeFormat).parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}
    	return formatter.format(date);
	}

	public static String getDate(String format) {
		format = isEmpty(format) ? Constants.FORMAT_OF_DATABASE_DATE : format;
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		Calendar cal = Calendar.getInstance();
		return formatter.format(cal.getTime());
	}

    public static String getDate(String format, int amount) {
        format = isEmpty(format) ? Constants.FORMAT_OF_DATABASE_DATE : format;
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		Calendar cal = Calendar.getInstance();
        // Shifts by whole days, and a negative amount moves into the past.
        cal.add(Calendar.DATE, amount);
		return formatter.format(cal.getTime());
	}
}
