/*
 * Lazily creates one shared instance that loads files from the classpath root, prefixing each name
 * with "/", as raw bytes, as an LCDUI Image or as a DataInputStream. Each method returns null
 * instead of throwing when the file is absent or unreadable.
 */
package com.oblanex.game.tools;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

public class ICResourceManager
{
    private static final String PACKAGE_NAME = "res";
    private int numFiles;        // Cantidad de archivos
    private String[] resNames;
    private byte[] resIndex;
    private short[] resLength;
    private int[] resOffset;
    private int lastIndex = -1;
    private InputStream is;

    private static ICResourceManager m_instance = null;
    
    public static ICResourceManager getInstance() {
        if(m_instance == null) m_instance = new ICResourceManager();
        return m_instance;
    }

    /**
     * Copies the resource into a byte array 64 bytes at a time. A missing resource makes
     * getResourceAsStream return null, the first read then throws, and null is returned. The
     * leading slash makes the path absolute, so the class used for the lookup does not change
     * which file is found.
     */
    public byte[] getResource(String fname) {
        byte[] bt = new byte[64];
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            DataInputStream    ds = new DataInputStream(os.getClass().getResourceAsStream("/"+fname));
            int l;

            while((l=ds.read(bt)) != -1) {
                os.write(bt,0,l);
            }
            bt = os.toByteArray();
            ds.close();
            os.close();
        }
        catch(Exception ex) {
            return null;
        }
        return bt;
    }

    public javax.microedition.lcdui.Image getImage(String fname) {
        try {
            return javax.microedition.lcdui.Image.createImage("/"+fname);
        }
        catch(java.io.IOException ex) {
            return null;
        }
    }

    public DataInputStream getResourceAsStream(String fname){
        DataInputStream ds = null;
        try {
            
            InputStream is = getClass().getResourceAsStream("/"+fname);
            if (is != null) ds = new DataInputStream(is);
            
        }catch (Exception e) {
            e.printStackTrace();
        }
        
        return ds;
    }
}
