/*
 * Static game helpers: CRC-32 and in-place recoloring of PNG palettes, integer trigonometry in
 * whole degrees from tables scaled by 10000, loading text lines from resources or streams, keeping
 * one byte blob per record store, time formatting and substring replacement. The PNG recolor walks
 * the chunks and calls getCRC32 to reseal the PLTE chunk it edits; getCRC32 fills the shared
 * crc_table on its first call. cos and tan are built on sin, while arctg searches its own table.
 * store writes the single record that load reads back, and the text loaders turn '~' into line
 * breaks.
 */
package com.oblanex.game.tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Random;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class ICFunctions {

	/**
	 * Standard CRC-32 with the reflected polynomial 0xEDB88320, as PNG uses, over len bytes from
	 * off. The register starts at all ones, and the result is inverted and masked to an unsigned
	 * 32-bit value held in a long.
	 */
	public static long getCRC32(byte[] buf, int off, int len) {
		if (crc_table == null) {
			crc_table = new int[256];
			for (int n = 0; n < 256; n++) {
				int c = n;
				for (int k = 8; --k >= 0;)
					if ((c & 1) != 0)
						c = 0xedb88320 ^ (c >>> 1);
					else
						c = c >>> 1;
				crc_table[n] = c;
			}
		}
		int c = 0xffffffff;
		while (--len >= 0)
			c = crc_table[(c ^ buf[off++]) & 0xff] ^ (c >>> 8);
		return (c ^ 0xffffffff) & 0xffffffffL;
	}
	
	/**
	 * Bounds are exclusive: a point on any edge, such as pX == xMinArea, returns false.
	 */
	public static boolean isPointInArea(int pX, int pY, int xMinArea, int xMaxArea, int yMinArea, int yMaxArea){
		if(pX > xMinArea && pX < xMaxArea &&
				pY > yMinArea && pY < yMaxArea){
			return true;
		}
		return false;
	}

	/**
	 * Chunks start after the 8-byte PNG signature; each is a 4-byte big-endian length, a 4-byte
	 * type, length data bytes and a 4-byte CRC, hence the step of 8 + length + 4. colors[i] holds
	 * {palette index, red, green, blue}, and entry n starts at n * 3 in the PLTE data, so each
	 * index must lie inside the palette. Only the first PLTE chunk is changed; false means none
	 * was found.
	 */
	public static boolean changePNGPalette(byte[] data, short[][] colors) {
		int length;
		for (int readPoint = 8; readPoint < data.length; readPoint += 8 + length + 4) {
			length = (data[readPoint] << 24) + ((data[readPoint + 1] & 0xff) << 16)
					+ ((data[readPoint + 2] & 0xff) << 8) + (data[readPoint + 3] & 0xff);

			if (data[readPoint + 4] == 'P' && data[readPoint + 5] == 'L'
					&& data[readPoint + 6] == 'T' && data[readPoint + 7] == 'E') {
				int paletteChunkOffset = readPoint + 8;

				for (int i = 0; i < colors.length; i++) {
					int position = paletteChunkOffset + colors[i][0] * 3;

					data[position] = (byte) (colors[i][1] & 0xFF);
					data[position + 1] = (byte) (colors[i][2] & 0xFF);
					data[position + 2] = (byte) (colors[i][3] & 0xFF);
				}

				// The CRC covers the type and data (length + 4 bytes from the type field) and is
				// rewritten big-endian right after the data, so the edited chunk still passes CRC
				// checks.
				long crc = getCRC32(data, readPoint + 4, length + 4);
				int crcPosition = readPoint + 8 + length;

				data[crcPosition] = (byte) ((crc & 0xff000000L) >> 24);
				data[crcPosition + 1] = (byte) ((crc & 0x00ff0000L) >> 16);
				data[crcPosition + 2] = (byte) ((crc & 0x0000ff00L) >> 8);
				data[crcPosition + 3] = (byte) (crc & 0x000000ffL);

				return true;
			}
		}

		return false;
	}
	
	/**
	 * Needs max >= min and returns min..max inclusive: for rand(1, 6), nextInt() % 6 lies in
	 * -5..5, its absolute value in 0..5, giving 1..6.
	 */
	public static int rand(int min, int max, Random rand)
    {
        return min + Math.abs(rand.nextInt() % (max - min + 1));
    }
	
	/**
	 * Each int packs the palette index in its top byte, then red, green and blue, so 0x03FF8000
	 * becomes {3, 255, 128, 0}.
	 */
	public static boolean changePNGPalette(byte[] data, int[] colors) {
		short[][] colorData = new short[colors.length][4];

		for (int j = 0; j < colors.length; j++) {
			int color = colors[j];

			colorData[j][0] = (short) ((color >> 24) & 0xff);
			colorData[j][1] = (short) ((color >> 16) & 0xff);
			colorData[j][2] = (short) ((color >> 8) & 0xff);
			colorData[j][3] = (short) (color & 0xff);
		}

		return changePNGPalette(data, colorData);
	}

	/**
	 * Copies the resource in 64-byte reads. A missing resource makes getResourceAsStream return
	 * null, reading from it then throws, and like any other exception that ends in null.
	 */
	public static byte[] getResourceAsByteArray(String file) {
		byte[] buffer = new byte[64];
		int length;

		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataInputStream dis = new DataInputStream(baos.getClass()
					.getResourceAsStream(file));


			while ((length = dis.read(buffer)) != -1) {
				baos.write(buffer, 0, length);
			}

			byte[] data = baos.toByteArray();
			dis.close();
			baos.close();

			return data;
		} catch (Exception e) {
		}

		return null;
	}
	
	public static DataInputStream getResourceAsStream(String file){
		try {
			return new DataInputStream(file.getClass().getResourceAsStream(file));
		} catch (Exception e) {
		}
		return null;
	}

	private static int[] crc_table;
	
	/**
	 * sin[d] for whole degrees 0..90, 91 entries; sin() folds every other angle onto this
	 * quadrant.
	 */
	public static final int[] sin = {
		0,
		175,
		349,
		523,
		698,
		872,
		1045,
		1219,
		1392,
		1564,
		1736,
		1908,
		2079,
		2250,
		2419,
		2588,
		2756,
		2924,
		3090,
		3256,
		3420,
		3584,
		3746,
		3907,
		4067,
		4226,
		4384,
		4540,
		4695,
		4848,
		5000,
		5150,
		5299,
		5446,
		5592,
		5736,
		5878,
		6018,
		6157,
		6293,
		6428,
		6561,
		6691,
		6820,
		6947,
		7071,
		7193,
		7314,
		7431,
		7547,
		7660,
		7771,
		7880,
		7986,
		8090,
		8192,
		8290,
		8387,
		8480,
		8572,
		8660,
		8746,
		8829,
		8910,
		8988,
		9063,
		9135,
		9205,
		9272,
		9336,
		9397,
		9455,
		9511,
		9563,
		9613,
		9659,
		9703,
		9744,
		9781,
		9816,
		9848,
		9877,
		9903,
		9925,
		9945,
		9962,
		9976,
		9986,
		9994,
		9998,
		10000
	};

		
	 /**
     * Sine of an angle in degrees, scaled by 10000.
     * @param angle
     */
    public static int sin(int angle) {
    	// Odd symmetry handles negatives, then the angle is reduced to 0..359: sin(150) reads
    	// sin[30] = 5000, sin(-30) returns -5000, sin(300) returns -sin[60] = -8660.
    	if (angle < 0) {return -sin(-angle);}
    	if (angle >= 360) {angle %= 360;}
		
    	if(angle <= 90){
			return sin[angle];
		}else 
		if (angle > 90 && angle <= 180) {
			return sin[90 - (angle-90)];
		}else if(angle > 180 && angle <= 270){
			return - sin[angle-180];
		}else{
			return - sin[360 - angle];
		}
	}
	
    /**
     * Cosine of an angle in degrees, scaled by 10000.
     * @param angle
     */
	public static int cos(int angle){
		// Cosine is even, so the sign is dropped, and each quadrant becomes a shifted sin call:
		// cos(0) = sin(90) = 10000, cos(120) = -sin(30) = -5000, cos(200) = sin(250) = -9397.
		angle = Math.abs(angle);		
    	if (angle >= 360) {angle %= 360;}
    	
    	if(angle <= 90){
			return sin(90-angle);
		}else 
		if (angle > 90 && angle <= 180) {
			return - sin(angle-90);
		}else if(angle > 180 && angle <= 270){
			return sin(270-(angle-180));
		}else{
			return - sin(360 - (angle-270));
		}
	}

	/**
	 * tan(45) = 7071 * 10000 / 7071 = 10000. At 90 and 270 degrees cos returns 0 and the integer
	 * division throws ArithmeticException.
	 */
	public static int tan(int angle){
		return sin(angle)*10000/cos(angle);
	}
		
	/**
	 * The '~' byte, which the text loaders turn into a line break inside a line.
	 */
	private static final int CHARACTER_ENTER = 0x7e;

	/**
	 * Splits a resource into lines on \n and treats \r\n as one break. The array gets one entry
	 * more than there are \n bytes, so a trailing newline yields a final empty string. Bytes are
	 * decoded with the platform default encoding.
	 */
	public static final String[] loadLang(String file) {
		byte[] data;
		int numLines, indexStart, index;
		String[] lang;

		data = getResourceAsByteArray(file);
		numLines = 1;
		for (int i = 0; i < data.length; i++) {
			if (data[i] == '\n') {
				numLines++;
			}
		}

		lang = new String[numLines];

		indexStart = 0;
		// Lines were counted before any '~' is converted, and the scan tests for '\n' before
		// converting, so the new breaks never end a line.
		for (int i = 0; i < numLines; i++) {
			index = indexStart;
			while (index < data.length && data[index] != '\n' && data[index] != '\r') {
				if ((data[index] & 0xFF) == CHARACTER_ENTER) {
					data[index] = '\n';
				}
				index++;
			}

			lang[i] = new String(data, indexStart, index - indexStart);

			indexStart += index - indexStart + 1;
			if (index < data.length && data[index] == '\r') {
				indexStart++;
			}
		}

		return lang;
	}
	
	/**
	 * Reads numLines strings in DataInput's length-prefixed modified UTF-8 form. A failed read is
	 * printed and leaves that entry null, and the loop moves on to the next entry.
	 */
	public static final String[]loadLangUnicode(DataInputStream dis, int numLines) {
        String[]lang=new String[numLines];
        for (int i=0; i<numLines; i++){
		    try{
                String s = dis.readUTF();
			    s=replace(s, "~", "\n");
			    lang[i]=s;
			} catch(java.io.IOException ioe){
			    ioe.printStackTrace();
			}
		}
		return lang;
	}

	/**
	 * Reads numLines byte lines ending at \n or \r and consumes one extra byte after \r. At end of
	 * stream the bytes read so far form the line, and every later entry becomes an empty string;
	 * any other IOException leaves the entry null.
	 */
	public static final String[] loadLang(DataInputStream dis, int numLines) {
		String[] lang;
		byte b;

		lang = new String[numLines];
		for (int i = 0; i < numLines; i++) {			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				b = dis.readByte();
				do {
					if ((b & 0xFF) == CHARACTER_ENTER) {
						b = '\n';
					}
					baos.write(b);
					b = (byte) dis.readUnsignedByte();
				} while (b != '\n' && b != '\r');				
				lang[i] = new String(baos.toByteArray(), 0, baos.size());
				if (b == '\r') {
					b = dis.readByte();
				}
			} catch (EOFException eofe) {								
				lang[i] = new String(baos.toByteArray(), 0, baos.size());
			}catch (IOException ioe) {
			}
		}

		return lang;
	}
	

	
	/**
	 * Indices 0..89 rise to 572899, index 90 stands for 90 degrees as Integer.MAX_VALUE, and
	 * indices 91..179 hold the negative values for 91..179 degrees.
	 */
	public static final int[] arctg = {
		0,
		174,
		349,
		524,
		699,
		874,
		1051,
		1227,
		1405,
		1583,
		1763,
		1943,
		2125,
		2308,
		2493,
		2679,
		2867,
		3057,
		3249,
		3443,
		3639,
		3838,
		4040,
		4244,
		4452,
		4663,
		4877,
		5095,
		5317,
		5543,
		5773,
		6008,
		6248,
		6494,
		6745,
		7002,
		7265,
		7535,
		7812,
		8097,
		8390,
		8692,
		9004,
		9325,
		9656,
		9999,
		10355,
		10723,
		11106,
		11503,
		11917,
		12348,
		12799,
		13270,
		13763,
		14281,
		14825,
		15398,
		16003,
		16642,
		17320,
		18040,
		18807,
		19626,
		20503,
		21445,
		22460,
		23558,
		24750,
		26050,
		27474,
		29042,
		30776,
		32708,
		34874,
		37320,
		40107,
		43314,
		47046,
		51445,
		56712,
		63137,
		71153,
		81443,
		95143,
		114300,
		143006,
		190811,
		286362,
		572899,
		Integer.MAX_VALUE,
		-572899,
		-286362,
		-190811,
		-143006,
		-114300,
		-95143,
		-81443,
		-71153,
		-63137,
		-56712,
		-51445,
		-47046,
		-43314,
		-40107,
		-37320,
		-34874,
		-32708,
		-30776,
		-29042,
		-27474,
		-26050,
		-24750,
		-23558,
		-22460,
		-21445,
		-20503,
		-19626,
		-18807,
		-18040,
		-17320,
		-16642,
		-16003,
		-15398,
		-14825,
		-14281,
		-13763,
		-13270,
		-12799,
		-12348,
		-11917,
		-11503,
		-11106,
		-10723,
		-10355,
		-10000,
		-9656,
		-9325,
		-9004,
		-8692,
		-8390,
		-8097,
		-7812,
		-7535,
		-7265,
		-7002,
		-6745,
		-6494,
		-6248,
		-6008,
		-5773,
		-5543,
		-5317,
		-5095,
		-4877,
		-4663,
		-4452,
		-4244,
		-4040,
		-3838,
		-3639,
		-3443,
		-3249,
		-3057,
		-2867,
		-2679,
		-2493,
		-2308,
		-2125,
		-1943,
		-1763,
		-1583,
		-1405,
		-1227,
		-1051,
		-874,
		-699,
		-524,
		-349,
		-174
	};
	
    /**
     * Angle in degrees whose tangent, scaled by 10000, is the given value;
     * negative values give angles above 90.
     * @param value
     */
    public static int arctg(long value)
    {
    	// Returns the last index, within the half matching the sign, whose entry is still <=
    	// value: 10000 stops at arctg[46] = 10355 and returns 45, -10000 stops at arctg[136] and
    	// returns 135, and values above 572899 return 89.
    	int ang=0;
    	if(value==Integer.MAX_VALUE){
    		return 90;
    	}
    	
    	if(value>=0){
    		for (ang=0; ang<arctg.length/2 && arctg[ang]<=value; ang++);
    		return ang-1;
    	}
    	for (ang=arctg.length/2+1; ang<arctg.length && arctg[ang]<=value; ang++);
    	return ang-1;
    }
        
   
    
    /**
     * Empties the store without removing it: the store is opened, and created if absent, then
     * every record is deleted. Failures are ignored.
     */
    public static void deleteRecordStore(String recordStoreName)
    {
            try
            {
                // trying to open record store
                RecordStore db=RecordStore.openRecordStore(recordStoreName,true);
                // delete all records within record store
                RecordEnumeration re=db.enumerateRecords(null,null,false);
                while(re.hasNextElement())
                    db.deleteRecord(re.nextRecordId());

                db.closeRecordStore();
            }
            catch(Exception e)
            {
            }
    }


    /**
     * Replaces the store's contents with one record holding the bytes of baos, then closes the
     * store and baos. Failures are printed.
     */
    public static void store(String recordStoreName,ByteArrayOutputStream baos)
    {
        try
        {
            // trying to open record store
            RecordStore db=RecordStore.openRecordStore(recordStoreName,true);
            // delete all records within record store
            RecordEnumeration re=db.enumerateRecords(null,null,false);
            while(re.hasNextElement())
                db.deleteRecord(re.nextRecordId());
            byte[] b=baos.toByteArray();
            db.addRecord(b,0,b.length);
            db.closeRecordStore();
            baos.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Opens without creating, so a missing store gives null, and so does an empty one. Returns the
     * first enumerated record, which after store() is the only one.
     */
    public static DataInputStream load(String recordStoreName)
    {
    	try
        {
            // trying to open record store
            RecordStore db=RecordStore.openRecordStore(recordStoreName,false);
            // read the first record
            RecordEnumeration re=db.enumerateRecords(null,null,false);
            ByteArrayInputStream bais=new ByteArrayInputStream(re.nextRecord());
            db.closeRecordStore();
            return new DataInputStream(bais);
        }
        catch(Exception e)
        {
        }
        return null;
    }
    
    /**
     * Formats milliseconds as zero-padded minutes and seconds: 125000 gives 125 s, min 2, sec 5
     * and "02:05". Minutes are not capped, so one hour shows as "60:00".
     */
    public static String getTimeText(long time) {
		StringBuffer sb = new StringBuffer();
		int sec;
		int min;
		time = time / 1000;
		min = (int) time / 60;
		if (min < 10) {
			sb.append("0");
		}
		sb.append(min);
		sb.append(':');
		sec = (int) time - (min * 60);
		if (sec < 10) {
			sb.append("0");
		}
		sb.append(sec);
		return sb.toString();
	}
    
    /**
     * Replaces every non-overlapping occurrence from left to right: replace("a~b~", "~", "\n")
     * returns "a\nb\n". The empty-search check also stops indexOf("") from matching at 0 forever.
     */
    public static String replace(String text, String tagSearch, String tagReplace) {
		if (text.length() == 0) {
			return text;
		}
		int searchLength = tagSearch.length();
		if (searchLength == 0) {
			return text;
		}
		StringBuffer result = new StringBuffer();

		int index = text.indexOf(tagSearch);

		while (index != -1) {
			if (index != 0) {
				result.append(text.substring(0, index) + tagReplace);
			} else {
				result.append(tagReplace);
			}
			text = text.substring(index + searchLength);
			index = text.indexOf(tagSearch);
		}

		result.append(text);

		return result.toString();
	}
}
